/*
 * Robolectric tests of ThemeLoader's feed handling, run through the real screen. A fetched feed
 * must be sorted, have installed themes filtered out, and be written to the cache file. The cache
 * file must stand in when the server is down or the device is offline. Empty, truncated or
 * overlapping loads must leave the list empty.
 */
package launcher.theme

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import com.renlavik.chocolate.R
import com.renlavik.chocolate.idleUntil
import com.renlavik.chocolate.names
import com.renlavik.chocolate.serveFeed
import com.renlavik.chocolate.startApp
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeLoaderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val feed = File("stubs/feed/Velmora.json").readText()

    /**
     * ThemeContentHost is reached as the parent of mainList.
     */
    private fun host(activity: android.app.Activity) = activity.findViewById<View>(R.id.mainList).parent as ThemeContentHost

    @Test
    fun feedIsReadSortedAndCached() {
        // Marks the mint theme as installed; the expected list below lacks Mint, so installed
        // themes are left out.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.theme.mint" })
        val server = serveFeed()
        // The server is stopped as soon as startup ends, so the later checks read only state that
        // was already loaded.
        val activity = try { startApp().get() } finally { server.stop(0) }
        assertEquals(listOf("Vanilla", "Cherry"), names(activity))
        assertEquals(1200, ThemeLoader.downloadCount)
        assertEquals(4.6f, ThemeLoader.rating)
        assertEquals("org.example.homelauncher", ThemeLoader.launcherPackage)
        assertEquals("org.example.homelauncher.ApplyThemeActivity", ThemeLoader.launcherActivity)
        // The fetched feed is saved with identical text as Velmora.file in cacheDir.
        assertEquals(feed, File(app.cacheDir, "Velmora.file").readText())
    }

    @Test
    fun cachedFeedServesWhenDownloadFailsOrOffline() {
        // Nothing listens on 127.0.0.1:8765
        File(app.cacheDir, "Velmora.file").writeText(feed)
        // No server is running, so all three themes must come from the cache file.
        val activity = startApp().get()
        assertEquals(3, names(activity).size)

        // Gives one entry an old time so that it sorts last; seeing the new order shows the
        // rewritten file was read.
        File(app.cacheDir, "Velmora.file").writeText(feed.replace("\"time\": 1790000000", "\"time\": 1"))
        // With no active network, the list must still come from the cached file.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        host(activity).load()
        idleUntil { !ThemeLoader.isLoading }
        assertEquals(listOf("Mint", "Cherry", "Vanilla"), names(activity))
    }

    @Test
    fun emptyOrBrokenFeedShowsNothing() {
        val dir = File(app.filesDir, "feed").apply { mkdirs() }
        // The server answers 200 with no body.
        File(dir, "Velmora.json").writeText("")
        val server = serveFeed(dir)
        try {
            val activity = startApp().get()
            assertEquals(0, names(activity).size)
            assertFalse(ThemeLoader.isLoading)

            File(dir, "Velmora.json").writeText("{\"themes\": [")
            host(activity).load()
            idleUntil { !ThemeLoader.isLoading }
            assertEquals(0, names(activity).size)
            assertFalse(ThemeLoader.isLoading)

            // A load already running keeps another from starting
            File(dir, "Velmora.json").writeText(feed)
            // Pretends a load is running; load() must then do nothing, even though a good feed is
            // now served.
            ThemeLoader.isLoading = true
            host(activity).load()
            Thread.sleep(500)
            idleUntil { true }
            assertEquals(0, names(activity).size)
            assertTrue(ThemeLoader.isLoading)
        } finally {
            server.stop(0)
            // Reset in finally so later tests do not start with the flag set.
            ThemeLoader.isLoading = false
        }
    }
}
