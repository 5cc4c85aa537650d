// Stand-in for the obfuscated name of Kotlin's boolean reference cell (kotlin.jvm.internal.n_2).
package kotlin.jvm.internal

class n_2 {
    @JvmField
    var a: Boolean = false
}
