// Stand-in for AndroidX's Consumer (e0): takes one value.
package e0

fun interface a_2<T> {
    fun accept(value: T)
}
