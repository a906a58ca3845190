package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.renlavik.chocolate.R
import launcher.theme.ThemeContentHost

/**
 * Finds one of the host's lists: index 0 the theme list, 1 the full-screen screenshot list.
 */
class MainListLookup(
    private val index: Int,
    private val contentHost: ThemeContentHost
) : Function0<RecyclerView>{
    override fun invoke(): RecyclerView {
        when(index) {
            0 -> return contentHost.findViewById(R.id.mainList)
            1 -> return contentHost.findViewById(R.id.recycler_view)
        }
        // Any index other than 0 or 1 throws here.
        throw NullPointerException()
    }
}
