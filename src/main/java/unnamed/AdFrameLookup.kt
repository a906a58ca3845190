package unnamed

import android.view.View
import android.widget.FrameLayout
import com.renlavik.chocolate.R
import launcher.theme.ThemeContentHost

/**
 * Finds the ad container frame, index 0 or 1 choosing the layout's view id.
 */
class AdFrameLookup(
    private val index: Int,
    private val activity: ThemeContentHost
) : Function0<FrameLayout>{
    override fun invoke(): FrameLayout {
        when(index) {
            0 -> return activity.findViewById<View>(R.id.ad) as FrameLayout
            1 -> return activity.findViewById<View>(R.id.main) as FrameLayout
        }
        // Indexes outside 0 and 1 have no frame and throw.
        throw NullPointerException()
    }
}
