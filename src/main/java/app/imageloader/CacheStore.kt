package app.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.security.MessageDigest

/**
 * Disk cache of decoded images: one PNG file per key in [dir]. Once closed it neither reads nor
 * writes.
 */
class CacheStore(private val dir: File) {
	@Volatile
	private var closed = false

	/**
	 * Synchronized with put, so a read never decodes a file this store is still writing.
	 */
	@Synchronized
	fun get(key: String): Bitmap? {
		val file = File(dir, key)
		return if (closed || !file.isFile) null else file.inputStream().use(BitmapFactory::decodeStream)
	}

	@Synchronized
	fun put(key: String, bitmap: Bitmap) {
		if (closed) return
		dir.mkdirs()
		File(dir, key).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
	}

	/**
	 * Not synchronized: a get or put already running completes; every later call does nothing.
	 */
	fun close() {
		closed = true
	}

	companion object {
		// Hex SHA-1 of the URL, safe as a file name
		fun keyFor(url: String): String =
			MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
	}
}
