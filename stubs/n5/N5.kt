// Stand-in for the obfuscated name of Kotlin's coroutine markers (n5.a_2).
package n5

object a_2 {
    val COROUTINE_SUSPENDED: Any
        get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
