// Stand-in for compiler string-building helpers (strings).
package strings

object StringConcat {
    @JvmStatic
    fun prefixed(value: Int, prefix: String): String = prefix + value

    @JvmStatic
    fun concat(first: String, second: String, third: String): String = first + second + third
}
