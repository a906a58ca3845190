/*
 * Shared Robolectric harness for the app tests. serveFeed serves stub files over HTTP, and
 * startApp points ThemeLoader at that server, clears cached bitmaps and starts the activity.
 * idleUntil alternates main-looper time with real sleeps so that loader threads can finish. row,
 * names and thumb read the main list by adapter position. The Start test uses these helpers to
 * print what the screen holds and save a drawing of it.
 */
package com.renlavik.chocolate

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import app.imageloader.BitmapLoader
import launcher.theme.ThemeLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would, with the theme server replaced by stubs/feed served on
 * 127.0.0.1:8765; prints what the screen holds and saves it to target/screen.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = serveFeed()
        try {
            val activity = startApp().get()
            val list = activity.findViewById<RecyclerView>(R.id.mainList)
            // Waits until no theme row's thumbnail is 64 pixels wide; position 0 is the header and
            // is skipped.
            idleUntil { (1 until list.adapter!!.itemCount).all { thumb(activity, it).width != 64 } }
            println("Rating: " + activity.findViewById<TextView>(R.id.lblLove).text)
            println("Installs: " + activity.findViewById<TextView>(R.id.lbInstall).text)
            println("Screenshots: " + activity.findViewById<RecyclerView>(R.id.recycler_screen).adapter!!.itemCount)
            names(activity).forEach { println("Theme: $it") }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // Draws the whole view tree into the bitmap, and native graphics mode gives it real
            // pixels.
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        } finally {
            // Stopped in finally so the port is free for the next test, even when an assertion
            // fails.
            server.stop(0)
        }
    }
}

// Serves the files of dir on 127.0.0.1:8765, as the theme server would
fun serveFeed(dir: File = File("stubs/feed")): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
    createContext("/") { exchange ->
        val file = File(dir, exchange.requestURI.path)
        val body = if (file.isFile) file.readBytes() else ByteArray(0)
        // A length of -1 means no body. A missing file gives 404 and an empty file gives 200, both
        // with no content.
        exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    start()
}

// Runs the main looper, letting pool threads work, until done() or 5 s have passed
fun idleUntil(done: () -> Boolean) {
    // 100 rounds of 50 ms looper time plus a 50 ms real sleep give about 5 s. On timeout it simply
    // returns, and the caller's assertions then fail.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(50)
    }
}

// Starts the activity with the feed at 127.0.0.1:8765 and no images kept from earlier tests
fun startApp(): ActivityController<RenlavikActivity> {
    // Set before the activity is built, so that its first load reads the stub feed.
    ThemeLoader.feedUrl = "http://127.0.0.1:8765/Velmora.json"
    // Clears cached bitmaps so each test downloads its images again.
    BitmapLoader.bitmapCache.clear()
    val controller = Robolectric.buildActivity(RenlavikActivity::class.java).setup()
    // Returns only once the feed load has ended, so callers see the loaded list.
    idleUntil { !ThemeLoader.isLoading }
    return controller
}

/**
 * Throws if the row is not laid out, since the holder lookup is asserted non-null.
 */
fun row(activity: Activity, position: Int): View =
    activity.findViewById<RecyclerView>(R.id.mainList).findViewHolderForAdapterPosition(position)!!.itemView

/**
 * Starts at 1 to skip the header row.
 */
fun names(activity: Activity) = (1 until activity.findViewById<RecyclerView>(R.id.mainList).adapter!!.itemCount)
    .map { row(activity, it).findViewById<TextView>(R.id.name).text.toString() }

fun thumb(activity: Activity, position: Int): Bitmap =
    (row(activity, position).findViewById<ImageView>(R.id.thumb).drawable as BitmapDrawable).bitmap
