/*
 * Adds nothing to RecyclerView.ViewHolder; the adapters here use it as a common row type.
 */
package launcher.theme

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
