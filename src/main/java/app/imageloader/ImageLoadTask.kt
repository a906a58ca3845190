/*
 * Loads one URL on the loader's pool: a disk-cache hit is reused, otherwise the stream comes from
 * the network for http-prefixed URLs or from app assets, is decoded and stored in both caches, and
 * the result is posted to the main thread.
 */
package app.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.imageloader.BitmapLoader.cacheBitmap
import app.imageloader.BitmapLoader.diskCache
import app.imageloader.BitmapLoader.mainHandler
import app.imageloader.BitmapLoader.viewUrls
import java.net.URL

internal class ImageLoadTask(private val url: String, private val imageView: ImageView, private val placeholder: Bitmap?) : Runnable {

	override fun run() {
		var bitmap: Bitmap? = null
		val context = imageView.context
		try {
			val hash = CacheStore.keyFor(url)
			val cached = diskCache?.get(hash)
			if (cached == null || cached.isRecycled) {
				val conn = if (url.startsWith("http")) URL(url).openStream() else context.assets.open(url)
				val decoded = conn.use(BitmapFactory::decodeStream)
				// A null decode makes !! throw; the catch leaves bitmap null, so the placeholder
				// is shown.
				cacheBitmap(hash, decoded!!)
				diskCache?.put(hash, decoded)
				bitmap = decoded
			} else {
				cacheBitmap(hash, cached)
				bitmap = cached
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		// Only update the view if it is still bound to this URL
		if (viewUrls[imageView] == url)
			mainHandler.post {
				imageView.setImageBitmap(bitmap ?: placeholder)
			}

	}
}
