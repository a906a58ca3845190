/*
 * Opens the Play Store page of the tapped theme's package, but only when the host context is an
 * Activity.
 */
package launcher.theme

import android.app.Activity
import android.view.View

class ThemeItemClickListener(
    private val holder: ThemeContentHost.ThemeItemHost,
    private val info: ThemeContentHost.ThemeInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.contentHost.context is Activity) {
            ThemeLoader.openPlayStore(holder.contentHost.context as Activity, info.packageName)
        }
    }
}
