/*
 * Dialog button handler that starts a new feed load on the host.
 */
package launcher.theme

import android.content.DialogInterface

class ReloadClickListener(private val host: ThemeContentHost) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        host.load()
    }
}
