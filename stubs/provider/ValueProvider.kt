// Stand-in for an injection provider (provider): gives a value on each get().
package provider

fun interface ValueProvider {
    fun get(): Any
}
