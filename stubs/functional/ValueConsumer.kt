// Stand-in for a consumer interface (functional).
package functional

fun interface ValueConsumer {
    fun accept(value: Any?)
}
