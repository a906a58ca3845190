package unnamed

import android.widget.FrameLayout
import com.renlavik.chocolate.R
import launcher.theme.ThemeContentHost

/**
 * Finds one of the host's frames: index 0 the ad frame, 1 the full-screen screenshot frame.
 */
class AdFrameLookup(
    private val index: Int,
    private val contentHost: ThemeContentHost
) : Function0<FrameLayout>{
    override fun invoke(): FrameLayout {
        when(index) {
            0 -> return contentHost.findViewById(R.id.ad)
            1 -> return contentHost.findViewById(R.id.main)
        }
        // Indexes outside 0 and 1 have no frame and throw.
        throw NullPointerException()
    }
}
