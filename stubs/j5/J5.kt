// Stand-in for the obfuscated name of Kotlin's empty set (j5.s_2.a).
package j5

object s_2 {
    @JvmField
    val a: Set<Nothing> = emptySet()
}
