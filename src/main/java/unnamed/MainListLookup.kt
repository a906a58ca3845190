package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renlavik.chocolate.R
import launcher.theme.ThemeContentHost

/**
 * Lazily finds the list view for one of two layouts, picked by index 0 or 1.
 */
class MainListLookup(
    private val index: Int,
    private val activity: ThemeContentHost
) : Function0<RecyclerView>{
    override fun invoke(): RecyclerView {
        when(index) {
            0 -> return activity.findViewById<View>(R.id.mainList) as RecyclerView
            1 -> return activity.findViewById<View>(R.id.recycler_view) as RecyclerView
        }
        // Any index other than 0 or 1 throws here.
        throw NullPointerException()
    }
}
