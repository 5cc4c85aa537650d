// Stand-in for small Kotlin and tracing helpers (u4): trace labels and the coroutine result check.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package u4

object H4_2 {
    /** A trace section label cut to the 127 characters the platform accepts. */
    @JvmStatic
    fun d(label: String): String = if (label.length <= 127) label else label.substring(0, 127)
}

object P6 {
    /** Throws the exception a failed coroutine result carries; other values pass. */
    @JvmStatic
    fun b(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}
