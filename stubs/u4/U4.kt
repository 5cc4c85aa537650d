// Stand-in for a tracing helper (u4): trace section labels.
package u4

object H4_2 {
    /** A trace section label cut to the 127 characters the platform accepts. */
    @JvmStatic
    fun d(label: String): String = if (label.length <= 127) label else label.substring(0, 127)
}
