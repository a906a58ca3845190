package app.imageloader

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BitmapLoader {
	internal val bitmapCache = HashMap<String, SoftReference<Bitmap>>()
	internal val recentBitmaps = LinkedList<Bitmap>()
	/**
	 * Weak keys let discarded views drop out; the map is synchronized because pool threads read
	 * it.
	 */
	internal val viewUrls = Collections.synchronizedMap(WeakHashMap<ImageView, String>())
	internal var threadPoolSize = 3
	internal var executor: ExecutorService = Executors.newFixedThreadPool(threadPoolSize)
	var diskCache: CacheStore? = null

	internal val mainHandler = Handler(Looper.getMainLooper())

	// Keeps strong references to recent bitmaps; the older half is dropped once the list grows too long
	@Synchronized
	internal fun cacheBitmap(key: String, bitmap: Bitmap) {
		// With more than 45 entries, the 22 oldest are dropped first, e.g. 46 becomes 24, then 25
		// after adding.
		if (recentBitmaps.size > 45)
			recentBitmaps.subList(0, 22).clear()
		recentBitmaps.addLast(bitmap)
		bitmapCache[key] = SoftReference(bitmap)
	}

	// Shows a cached bitmap at once, else the placeholder until the pool has loaded the URL
	fun load(url: String, imageView: ImageView, placeholder: Bitmap?) {
		viewUrls[imageView] = url
		val cached = synchronized(this) { bitmapCache[CacheStore.keyFor(url)]?.get() }
		if (cached != null) {
			imageView.setImageBitmap(cached)
		} else {
			imageView.setImageBitmap(placeholder)
			executor.submit(ImageLoadTask(url, imageView, placeholder))
		}
	}
}
