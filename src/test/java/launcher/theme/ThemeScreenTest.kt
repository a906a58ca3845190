/*
 * Robolectric tests of the theme screen's user actions against the stub feed. They cover the
 * header texts and lists after start, store links from theme rows with a web fallback, and the
 * share chooser. They also cover the Apply button's dialogs and launch for each launcher state,
 * and the full-screen screenshots with Back. A fresh stub server runs around each test.
 */
package launcher.theme

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlavik.chocolate.R
import com.renlavik.chocolate.idleUntil
import com.renlavik.chocolate.names
import com.renlavik.chocolate.row
import com.renlavik.chocolate.serveFeed
import com.renlavik.chocolate.startApp
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ThemeScreenTest {
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        server = serveFeed()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun startShowsPreviewAndThemes() {
        val activity = startApp().get()
        assertEquals("4.6 / 5", activity.findViewById<TextView>(R.id.lblLove).text.toString())
        assertEquals("1200+ installs", activity.findViewById<TextView>(R.id.lbInstall).text.toString())
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycler_screen).adapter!!.itemCount)
        // Newest first, the same order ThemeComparator gives.
        assertEquals(listOf("Vanilla", "Mint", "Cherry"), names(activity))
    }

    @Test
    fun themeRowOpensItsStorePage() {
        val activity = startApp().get()
        // Position 2 is the second theme, Mint, after the header at 0.
        row(activity, 2).performClick()
        assertEquals("market://details?id=org.example.theme.mint", shadowOf(activity).nextStartedActivity.dataString)

        // No app takes market: links, so the web page opens
        val web = "https://play.google.com/store/apps/details?id=org.example.theme.mint"
        // With activity checking on, an intent that nothing resolves fails to start. Only the web
        // link gets a resolver, so the market link fails and the fallback runs.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        row(activity, 2).performClick()
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun shareOffersTheStorePage() {
        val activity = startApp().get()
        activity.findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose text carries this app's store link.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.renlavik.chocolate"))
    }

    @Test
    fun applyInEachCase() {
        // Clears launcherPackage through reflection, so a value left by an earlier feed read
        // cannot skip the no-launcher cases.
        ThemeLoader::class.java.getDeclaredField("launcherPackage").apply { isAccessible = true }.set(ThemeLoader, null)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(connectivity)
        // Kept so the network can be put back after going offline.
        val online = connectivity.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        val activity = startApp().get()
        val apply = activity.findViewById<View>(R.id.btnApply)
        fun clickApply(): AlertDialog {
            apply.performClick()
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        fun positive(dialog: AlertDialog) = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        // No launcher known, offline: Reload
        val reload = clickApply()
        assertEquals("Reload", positive(reload).text)
        // No launcher known, online: an error
        network.setActiveNetworkInfo(online)
        assertEquals("Ok", positive(clickApply()).text)
        // Reload reads the feed, which names the launcher
        positive(reload).performClick()
        idleUntil { ThemeLoader.launcherPackage == "org.example.homelauncher" }
        assertEquals(3, names(activity).size)

        // Launcher not installed: Yes opens its store page
        val install = clickApply()
        positive(install).performClick()
        // The store page may start only after looper work, so the test waits for it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("market://details?id=org.example.homelauncher", shadowOf(activity).nextStartedActivity.dataString)

        // Launcher installed: its activity starts with this theme's package
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.homelauncher" })
        apply.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("org.example.homelauncher.ApplyThemeActivity", started.component!!.className)
        assertEquals("com.renlavik.chocolate", started.getStringExtra("package"))
        // A time stamp is saved under apply in app.xml; the test checks only that it is above 0.
        assertTrue(activity.getSharedPreferences("app.xml", 0).getLong("apply", 0) > 0)
    }

    @Test
    fun screenshotOpensFullScreenAndBackClosesIt() {
        val activity = startApp().get()
        val preview = activity.findViewById<RecyclerView>(R.id.recycler_screen)
        preview.scrollToPosition(2)
        // The scroll is laid out on a later pass, so the holder appears only after idling.
        idleUntil { preview.findViewHolderForAdapterPosition(2) != null }
        preview.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val full = activity.findViewById<View>(R.id.main)
        val screens = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for the full-screen list to lay out a page.
        idleUntil { screens.childCount > 0 }
        assertEquals(View.VISIBLE, full.visibility)
        assertEquals(2, (screens.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // The first Back only hides the full-screen view, and the second reaches the activity,
        // which finishes.
        activity.onBackPressed()
        assertEquals(View.GONE, full.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
