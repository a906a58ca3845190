/*
 * Robolectric tests of BitmapLoader against the local stub server. They check that downloaded
 * thumbnails and asset screenshots reach their views and the disk cache, and that a failed decode
 * falls back to the placeholder. They also check that a rebound view keeps its newest request,
 * that the recent-bitmap list trims its oldest entries, and that a second activity still loads
 * images.
 */
package app.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renlavik.chocolate.R
import com.renlavik.chocolate.idleUntil
import com.renlavik.chocolate.names
import com.renlavik.chocolate.serveFeed
import com.renlavik.chocolate.startApp
import com.renlavik.chocolate.thumb
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapLoaderTest {
    /**
     * Thumbnail on the stub server; its disk entry is stored under CacheStore.keyFor of this exact
     * string.
     */
    private val vanilla = "http://127.0.0.1:8765/thumbs/vanilla.png"

    private fun shown(view: ImageView) = (view.drawable as BitmapDrawable).bitmap

    @Test
    fun imagesLoadIntoViewsAndDiskCache() {
        val server = serveFeed()
        try {
            val activity = startApp().get()
            // Waits until the row 1 thumbnail is a 96-pixel-wide bitmap, meaning the downloaded
            // image is in place.
            idleUntil { thumb(activity, 1).width == 96 }
            assertEquals(0xFFF3E5AB.toInt(), thumb(activity, 1).getPixel(0, 0))
            assertNotNull(BitmapLoader.diskCache!!.get(CacheStore.keyFor(vanilla)))
            val screen = activity.findViewById<RecyclerView>(R.id.recycler_screen).getChildAt(0) as ImageView
            assertEquals(0xFF5D4037.toInt(), shown(screen).getPixel(0, 0))
            // Asset screenshots are cached under the key of the same relative path used to load
            // them.
            assertNotNull(BitmapLoader.diskCache!!.get(CacheStore.keyFor("screens/1.png")))

            // Undecodable data gives the placeholder
            val placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
            val view = ImageView(activity)
            BitmapLoader.load("http://127.0.0.1:8765/Velmora.json", view, placeholder)
            // Cleared so that the wait below ends only on a drawable the loader sets afterwards.
            view.setImageDrawable(null)
            idleUntil { view.drawable != null }
            assertSame(placeholder, shown(view))

            // A view bound again keeps the newer image, whichever load ends first
            BitmapLoader.bitmapCache.clear()
            BitmapLoader.load(vanilla, view, placeholder)
            BitmapLoader.load("screens/3.png", view, placeholder)
            idleUntil { shown(view) !== placeholder }
            // Gives the other load time to finish as well. idleUntil { true } then runs its posted
            // work once before the check.
            Thread.sleep(300)
            idleUntil { true }
            // The screens/3.png colour must win, even if the vanilla download finishes last.
            assertEquals(0xFFD7A86E.toInt(), shown(view).getPixel(0, 0))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun recentBitmapsDropTheOlderHalf() {
        BitmapLoader.recentBitmaps.clear()
        val bitmaps = List(47) { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }
        bitmaps.take(46).forEachIndexed { i, bitmap -> BitmapLoader.cacheBitmap("k$i", bitmap) }
        assertEquals(46, BitmapLoader.recentBitmaps.size)
        BitmapLoader.cacheBitmap("k46", bitmaps[46])
        // The 47th entry trims the list to the newest 25, indices 22 to 46, which drops the oldest
        // 22.
        assertEquals(25, BitmapLoader.recentBitmaps.size)
        assertSame(bitmaps[22], BitmapLoader.recentBitmaps.first())
    }

    @Test
    fun newActivityLoadsAgainAfterTeardown() {
        val server = serveFeed()
        try {
            // The first activity is built and destroyed, so the second one starts after the first
            // one's teardown.
            startApp().destroy()
            val activity = startApp().get()
            assertEquals(3, names(activity).size)
            idleUntil { thumb(activity, 1).width == 96 }
            assertEquals(0xFFF3E5AB.toInt(), thumb(activity, 1).getPixel(0, 0))
        } finally {
            server.stop(0)
        }
    }
}
