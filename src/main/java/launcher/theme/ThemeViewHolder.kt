/*
 * Binds a theme screen item made of a list of theme entries plus Share and Apply buttons. A tapped
 * entry's index goes to the host's selectTheme. The Apply path depends on the launcher package and
 * activity that ThemeLoader parsed from the feed. From there it branches to a reload or retry
 * dialog, a store-install prompt, or starting that launcher activity with this app's package name
 * attached.
 */
package launcher.theme

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlavik.chocolate.R

class ThemeViewHolder(itemView: View, contentHost: ThemeContentHost) : BaseViewHolder(itemView) {
    val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_screen)
    val likeLabel: TextView = itemView.findViewById(R.id.lblLove)
    val installLabel: TextView = itemView.findViewById(R.id.lbInstall)
    /**
     * The adapter reports the tapped index, which is forwarded unchanged to the host.
     */
    val adapter = ThemeContentHost.ThemeAdapter { index -> contentHost.selectTheme(index) }

    init {
        // The list height is fixed at 40% of the screen height. For example, a 2000 px tall screen
        // gives 800 px, cut to an Int.
        recyclerView.layoutParams.height = (itemView.resources.displayMetrics.heightPixels * 0.4f).toInt()
        recyclerView.adapter = adapter

        RecyclerSnapHelper().attachToRecyclerView(recyclerView)

        itemView.findViewById<ImageButton>(R.id.btnShare).setOnClickListener {
            if (itemView.context is Activity) {
                val act = contentHost.context as Activity
                try {
                    // The shared text links to this app's own Play listing, built from the
                    // activity's package name.
                    val text = "Hi!!\nTo decorate home screen try this theme, " +
                        "Available for free on Google Play, " +
                        "Download Now https://play.google.com/store/apps/details?id=${act.packageName}"
                    // A chooser lets the user pick the target app. Any failure to start it is
                    // ignored.
                    val intent = Intent.createChooser(
                        Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, text),
                        "Share using..."
                    )
                    act.startActivity(intent)
                } catch (e: Exception) { }
            }
        }

        itemView.findViewById<Button>(R.id.btnApply).setOnClickListener {
            if (itemView.context is Activity) {
                val act = contentHost.context as Activity
                val launcher = ThemeLoader.launcherPackage

                // A null or blank package means no usable launcher is known. With a network, the
                // user is only told to try later. Offline, the dialog offers Reload through
                // ReloadClickListener with the host.
                if (launcher.isNullOrBlank()) {
                    if (ThemeLoader.isNetworkAvailable(act)) {
                        AlertDialog.Builder(act)
                            .setTitle("Oops!!It seems there are some error has occurred")
                            .setMessage("We can't locate an supported launcher installed on your smartphone\nTry again later")
                            .setPositiveButton("Ok", null)
                            .create().show()
                        return@setOnClickListener
                    }
                    AlertDialog.Builder(act)
                        .setTitle("Oops!!It seems an error has occurred")
                        .setMessage("We're unable to find an supported launcher installed on your smartphone\n" +
                            "Please connect to the internet for at once and reload it once again")
                        .setPositiveButton("Reload", ReloadClickListener(contentHost))
                        .setNegativeButton("Cancel", null)
                        .create().show()
                    return@setOnClickListener
                }

                // The launcher must be installed before it can be opened, and getPackageInfo
                // throws if it is not.
                var installed = false
                try {
                    act.packageManager.getPackageInfo(launcher, 0)
                    installed = true
                } catch (e: Exception) { }

                if (!installed) {
                    // "No" leaves things as they are, while "Yes" hands the activity and launcher
                    // package to InstallClickListener.
                    AlertDialog.Builder(act)
                        .setTitle("We can not find supported Launcher in phone")
                        .setMessage("Oh,You don't seem to have supported Launcher installed in your mobile\n" +
                            "Will you install this same launcher,if so I can redirect to the Play store?")
                        .setPositiveButton("Yes", InstallClickListener(act, launcher))
                        .setNegativeButton("No", null)
                        .create().show()
                    return@setOnClickListener
                }

                try {
                    // Starts the named activity inside the launcher package in a new task, passing
                    // this app's package name as the "package" extra.
                    val opener = Intent(Intent.ACTION_VIEW)
                    opener.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val activity = ThemeLoader.launcherActivity
                    // A null activity name jumps to the catch below, so nothing is started or
                    // recorded.
                    if (activity == null) throw IllegalStateException()
                    opener.setClassName(launcher, activity)
                    opener.putExtra("package", act.packageName)
                    act.startActivity(opener)

                    // The time is saved under "apply" in the "app.xml" preferences only after
                    // startActivity returned without throwing.
                    val prefs = act.getSharedPreferences("app.xml", Context.MODE_PRIVATE)
                    prefs.edit().putLong("apply", System.currentTimeMillis()).apply()
                } catch (e: Exception) { }
            }
        }
    }
}
