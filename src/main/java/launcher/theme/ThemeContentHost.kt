/*
 * Builds the theme screen from an inflated layout. A main list puts a header row at position 0 and
 * feed themes after it, and a second list pages through the bundled screenshots inside
 * screenFrame. load() hands this host to ThemeLoader.loadThemes, and showThemes() takes the list
 * that is to be displayed. selectTheme() shows the screenshot frame at a chosen page, and
 * allowsExit() hides it again on Back. All images go through the shared BitmapLoader, whose disk
 * cache each new host sets when it is created.
 */
package launcher.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.BitmapLoader
import app.imageloader.CacheStore
import com.renlavik.chocolate.R
import com.startapp.sdk.ads.banner.Banner
import f.d
import java.io.File
import unnamed.AdFrameLookup
import unnamed.MainListLookup

/**
 * The theme screen: this theme's preview row, then more themes from the feed; the screenshots
 * open full screen above them.
 */
class ThemeContentHost(context: Context) : FrameLayout(context) {
    private val mainList by d(MainListLookup(0, this))
    private val screenList by d(MainListLookup(1, this))
    private val adFrame by d(AdFrameLookup(0, this))
    private val screenFrame by d(AdFrameLookup(1, this))
    /**
     * Feed themes shown after the header row. The list is empty until showThemes is called, so
     * until then the main list holds only the header.
     */
    private var themes = listOf<ThemeInfo>()

    init {
        inflate(context, R.layout.content_host, this)
        // Each new host replaces the loader's shared disk cache with a fresh CacheStore over the
        // same cacheDir/images folder. A closed CacheStore stays closed, so replacing it here lets
        // a later host read and write images again.
        BitmapLoader.diskCache = CacheStore(File(context.cacheDir, "images"))
        adFrame.addView(Banner(context))
        mainList.adapter = ListAdapter()
        // Clicks on these pages do nothing, because the callback body is empty.
        screenList.adapter = ThemeAdapter { }
        // Makes each fling of the screenshot list stop on a whole page.
        RecyclerSnapHelper().attachToRecyclerView(screenList)
    }

    fun load() = ThemeLoader.loadThemes(this)

    fun showThemes(list: List<ThemeInfo>) {
        themes = list
        // Whole-list refresh, so the header and every theme row are bound again.
        mainList.adapter?.notifyDataSetChanged()
    }

    fun selectTheme(index: Int) {
        screenFrame.visibility = View.VISIBLE
        // index is an adapter position in the screenshot list, which follows the sorted asset
        // order.
        screenList.scrollToPosition(index)
    }

    // Back first closes the full-screen screenshots
    fun allowsExit(): Boolean {
        if (screenFrame.visibility != View.VISIBLE) return true
        // Hiding the frame consumes this press, so the next call finds it gone and returns true.
        screenFrame.visibility = View.GONE
        return false
    }

    /**
     * time is used only for ordering (see ThemeComparator), and urlThumb is fetched through
     * BitmapLoader.
     */
    class ThemeInfo(val packageName: String, val name: String, val urlThumb: String, val time: Long)

    class ThemeItemHost(itemView: View, val contentHost: ThemeContentHost) : BaseViewHolder(itemView) {
        private val thumb: ImageView = itemView.findViewById(R.id.thumb)
        private val name: TextView = itemView.findViewById(R.id.name)

        fun bind(info: ThemeInfo) {
            name.text = info.name
            // The shared placeholder is handed to the loader, which shows it when the image cannot
            // be decoded.
            BitmapLoader.load(info.urlThumb, thumb, placeholder(itemView))
            // A new listener is set on each bind, so a click refers to the theme this row shows
            // now and not the one it showed before recycling.
            itemView.setOnClickListener(ThemeItemClickListener(this, info))
        }
    }

    // The screenshots: the files under assets/screens/
    class ThemeAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<BaseViewHolder>() {
        private var files = listOf<String>()

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // Asset names are read once, on attach, and sorted as strings, so 10.png would come
            // before 2.png. Before attach the item count is 0.
            files = recyclerView.context.assets.list("screens").orEmpty().sorted()
        }

        override fun getItemCount() = files.size

        /**
         * Each page is a bare ImageView that fills the list, with no layout inflated.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        })

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            BitmapLoader.load("screens/" + files[position], holder.itemView as ImageView, placeholder(holder.itemView))
            // position is captured at bind time and passed to onClick.
            holder.itemView.setOnClickListener { onClick(position) }
        }
    }

    private inner class ListAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        /**
         * One extra slot for the header, so 3 themes give 4 rows.
         */
        override fun getItemCount() = themes.size + 1

        /**
         * Type 0 is the header at position 0, and every other position is a theme row.
         */
        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) ThemeViewHolder(inflater.inflate(R.layout.theme_preview, parent, false), this@ThemeContentHost)
            else ThemeItemHost(inflater.inflate(R.layout.theme_item, parent, false), this@ThemeContentHost)
        }

        /**
         * Theme rows are offset by one for the header, so position 2 binds themes[1]. Header texts
         * are formatted from loader values through string resources; with a rating of 4.6 the
         * screen test expects 4.6 / 5.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            if (holder is ThemeViewHolder) {
                holder.likeLabel.text = context.getString(R.string.rating, ThemeLoader.rating)
                holder.installLabel.text = context.getString(R.string.installs, ThemeLoader.downloadCount)
            } else {
                (holder as ThemeItemHost).bind(themes[position - 1])
            }
        }
    }

    companion object {
        private var placeholderBitmap: Bitmap? = null

        /**
         * Decoded from resources on first use and then kept in the companion, so every host and
         * every list shares one placeholder bitmap.
         */
        private fun placeholder(view: View) =
            placeholderBitmap ?: BitmapFactory.decodeResource(view.resources, R.drawable.placeholder).also { placeholderBitmap = it }
    }
}
