package launcher.theme

import androidx.recyclerview.widget.PagerSnapHelper

/**
 * Snaps a horizontal list to one whole page at a time.
 */
class RecyclerSnapHelper : PagerSnapHelper()
