/*
 * Sorts ThemeInfo by time, largest first, by comparing b against a.
 */
package launcher.theme

/**
 * Newest theme first.
 */
class ThemeComparator : Comparator<ThemeContentHost.ThemeInfo> {
    override fun compare(a: ThemeContentHost.ThemeInfo, b: ThemeContentHost.ThemeInfo) = b.time.compareTo(a.time)
}
