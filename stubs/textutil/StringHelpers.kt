// Stand-in for Kotlin string helpers (textutil).
package textutil

object StringHelpers {
    /** The part after the last delimiter, or missing when there is none. */
    @JvmStatic
    fun afterLast(text: String, delimiter: Char, missing: String): String = text.substringAfterLast(delimiter, missing)
}
