// Stand-in for a string helper (text).
package text

object StringCutter {
    /** The part after the last delimiter, or missing when there is none. */
    @JvmStatic
    fun cut(value: String, delimiter: Char, missing: String): String {
        val at = value.lastIndexOf(delimiter)
        return if (at < 0) missing else value.substring(at + 1)
    }
}
