// Stand-in for a predicate over items (filters).
package filters

interface Filter<T> {
    fun apply(result: T): Boolean
}
