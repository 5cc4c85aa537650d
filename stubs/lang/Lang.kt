// Stand-in for small language helpers (lang): a lazy value holder and the no-result marker.
package lang

/** Computes its value once, on first use, under a lock. */
class LazyHolder<T>(initializer: () -> T) : Lazy<T> {
    private var initializer: (() -> T)? = initializer
    private var result: Any? = null

    override val value: T
        @Suppress("UNCHECKED_CAST")
        get() = synchronized(this) {
            initializer?.let {
                result = it()
                initializer = null
            }
            result as T
        }

    override fun isInitialized() = initializer == null
}

/** Returned by calls that complete without a result. */
object NoResult
