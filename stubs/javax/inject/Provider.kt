// Stand-in for javax.inject's Provider: supplies a value on each call.
package javax.inject

interface Provider<T> {
    fun get(): T
}
