/*
 * Dialog button handler that opens the store page for the given package, whatever which holds.
 */
package launcher.theme

import android.app.Activity
import android.content.DialogInterface

class InstallClickListener(
    private val activity: Activity,
    private val packageName: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ThemeLoader.openPlayStore(activity, packageName)
    }
}
