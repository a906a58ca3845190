/*
 * Fetches a JSON theme feed on a background thread, caches the raw text in a file, and turns it
 * into a list of themes that are neither this app nor already installed. The list is handed to the
 * host on the main thread. loadThemes uses isLoading to stop overlapping runs, and each branch of
 * the fetch task clears the flag through the main-thread handler. As side effects, parsing fills
 * the shared launcherPackage and launcherActivity values when the feed carries them, and also sets
 * this app's own download count and rating. The view classes also use the store-opening and
 * connectivity helpers.
 */
package launcher.theme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.io.File
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ThemeLoader {
    /**
     * Results are posted here so that isLoading and the host's showThemes are touched on the main
     * thread, not on the executor thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cached pool: each loadThemes call that gets past the isLoading check submits one task.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Starts empty and is set only by parseThemes. ThemeViewHolder's Apply button reads it, and a
     * blank value there means no usable launcher is known.
     */
    var launcherPackage: String? = ""
        private set

    var launcherActivity: String? = ""
        private set

    /**
     * Set on the calling thread in loadThemes and cleared only via mainHandler, so a second call
     * while a fetch is running returns at once.
     */
    var isLoading = false

    var feedUrl = "http://203.0.113.7/Velmora.json"

    /**
     * These defaults hold until a feed entry whose packageName equals this app's package overrides
     * them in parseThemes.
     */
    var downloadCount = 500
    var rating = 4.9f

    fun loadThemes(ui: ThemeContentHost) {
        if (isLoading) return
        isLoading = true

        // Holds the last successful download and is the fallback when the network fetch fails or
        // no network is detected.
        val cacheFile = File(ui.context.cacheDir, "Velmora.file")
        executor.submit(ThemeFetchTask(ui, cacheFile))
    }

    private class ThemeFetchTask(
        private val ui: ThemeContentHost,
        private val cacheFile: File
    ) : Runnable {
        override fun run() {
            val themes: List<ThemeContentHost.ThemeInfo>

            // With a network, a fresh download wins and refreshes the cache, and an empty download
            // falls back to the cache. Without a network, only the cache is tried.
            if (isNetworkAvailable(ui.context)) {
                val download = try {
                    URL(feedUrl).readText()
                } catch (e: Exception) {
                    ""
                }

                // Empty means the request threw (mapped to "") or returned nothing, so the
                // previously cached feed is used instead.
                if (download.isEmpty()) {
                    val json = if (cacheFile.exists()) {
                        try { cacheFile.readText() } catch (e: Exception) { "" }
                    } else ""

                    if (json.isEmpty()) {
                        // There is nothing to show, so only the loading flag is released, letting
                        // a later loadThemes retry.
                        mainHandler.post { isLoading = false }
                        return
                    }

                    themes = parseThemes(ui.context, json)
                    // An empty parsed list does not call showThemes, so the host keeps whatever it
                    // displayed before.
                    if (themes.isNotEmpty()) {
                        mainHandler.post {
                            isLoading = false
                            ui.showThemes(themes)
                        }
                    } else {
                        mainHandler.post { isLoading = false }
                    }
                } else {
                    // The raw text is cached before parsing, so even a feed that parses to nothing
                    // replaces the old cache. A write failure is ignored and parsing goes on.
                    try { cacheFile.writeText(download) } catch (e: Exception) { }
                    themes = parseThemes(ui.context, download)
                    if (themes.isNotEmpty()) {
                        mainHandler.post {
                            isLoading = false
                            ui.showThemes(themes)
                        }
                    } else {
                        mainHandler.post { isLoading = false }
                    }
                }
            } else {
                // A missing cache file makes readText throw, which becomes "" and ends the task
                // the same way as an empty cache.
                val json = try { cacheFile.readText() } catch (e: Exception) { "" }
                if (json.isEmpty()) {
                    mainHandler.post { isLoading = false }
                    return
                }

                themes = parseThemes(ui.context, json)
                if (themes.isNotEmpty()) {
                    mainHandler.post {
                        isLoading = false
                        ui.showThemes(themes)
                    }
                } else {
                    mainHandler.post { isLoading = false }
                }
            }
        }
    }

    /**
     * Returns themes from the feed's "themes" array, dropping this app's own entry and any package
     * already installed, sorted by ThemeComparator. Malformed JSON or a missing array yields an
     * empty list.
     */
    private fun parseThemes(context: Context, json: String): List<ThemeContentHost.ThemeInfo> {
        val result = mutableListOf<ThemeContentHost.ThemeInfo>()

        val obj = try { JSONObject(json) } catch (e: Exception) { return result }

        // Base64 value in the form "launcherPackage!launcherActivity"
        try {
            // Any failure in this block, such as a missing key or bad Base64, leaves the previous
            // launcher values untouched.
            val encoded = obj.getString("bitruaditre")
            val decoded = Base64.decode(encoded, Base64.DEFAULT)
            val launcher = String(decoded)

            // Both fields are updated together, and only when the value splits into exactly two
            // parts. For example, "a!b" sets package "a" and activity "b", while "a!b!c" gives
            // three parts and is ignored.
            if (launcher.indexOf("!") >= 0) {
                val parts = launcher.split("!")
                if (parts.size == 2) {
                    launcherPackage = parts[0]
                    launcherActivity = parts[1]
                }
            }
        } catch (e: Exception) { }

        val myPackage: String
        val array: JSONArray
        try {
            myPackage = context.packageName
            array = obj.getJSONArray("themes")
        } catch (e: Exception) {
            return result
        }

        val count = array.length()
        for (i in 0 until count) {
            try {
                val json = array.getJSONObject(i)
                val theme = parseThemeInfo(json)

                // This app's own entry is never listed. It only supplies downloadCount (0 if
                // absent, via optInt) and rating (4.9 if absent).
                if (theme.packageName == myPackage) {
                    downloadCount = json.optInt("downloads")
                    rating = json.optDouble("rating", 4.9).toFloat()
                    continue
                }

                var installed = false
                try {
                    // getPackageInfo throws when the package is not installed, so reaching the
                    // next line means the package is present.
                    context.packageManager.getPackageInfo(theme.packageName, 0)
                    installed = true
                } catch (e: Exception) { }

                if (!installed) {
                    result.add(theme)
                }
            } catch (e: JSONException) { }
            catch (e: Exception) { return result }
        }

        try {
            // A sort failure is swallowed, which leaves the list in feed order.
            if (result.size > 1) {
                result.sortWith(ThemeComparator())
            }
        } catch (e: Exception) { }

        return result
    }

    /**
     * Missing string fields become "" and a missing time becomes 0, so absent keys never make this
     * throw.
     */
    fun parseThemeInfo(json: JSONObject): ThemeContentHost.ThemeInfo {
        val name = json.optString("name", "")
        val pkg = json.optString("packageName", "")
        val thumb = json.optString("urlThumb", "")
        val time = json.optLong("time")
        return ThemeContentHost.ThemeInfo(pkg, name, thumb, time)
    }

    /**
     * Tries the market: scheme first. If no app handles it, startActivity throws and the web URL
     * for the same package is opened instead. An exception from that second call is not caught
     * here.
     */
    fun openPlayStore(activity: Activity, packageName: String) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName"))
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }

    fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Below API 23 the deprecated NetworkInfo check is used. From 23 on, the active
            // network counts only if it uses cellular, Wi-Fi or Ethernet transport.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                @Suppress("DEPRECATION")
                val info = cm.activeNetworkInfo
                info != null && info.isConnected
            } else {
                val network = cm.activeNetwork
                val caps = cm.getNetworkCapabilities(network)
                caps?.let {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                } ?: false
            }
        } catch (e: Exception) { false }
    }
}
