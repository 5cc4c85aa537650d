// Stand-in for the obfuscated name of Kotlin's Unit (i5.k_2), whose one value is a.
package i5

class k_2 private constructor() {
    companion object {
        @JvmField
        val a = k_2()
    }
}
