// Stand-in for React Native's internal bolts tasks (b3): a task that completes once and then runs
// its continuations, and the continuation that copies a finished task into a task source.
package b3

import app.dispatch.ProxyDispatcher

/** a is the lock, b tells the task is complete, f holds the continuations to run on completion. */
open class g<T> {
    @JvmField val a = Any()
    @JvmField var b = false
    @JvmField val f = ArrayList<e_2>()
    private var error: Exception? = null
    private var value: T? = null
    private var cancelled = false

    fun c(): Exception? = synchronized(a) { error }

    val result: T? get() = synchronized(a) { value }

    val isCancelled: Boolean get() = synchronized(a) { cancelled }

    /** Completes the task with a result, an error or a cancellation; false when already complete. */
    fun complete(result: T?, failure: Exception?, cancel: Boolean): Boolean {
        val ready = synchronized(a) {
            if (b) return false
            b = true
            value = result
            error = failure
            cancelled = cancel
            (a as Object).notifyAll()
            f.toList().also { f.clear() }
        }
        for (continuation in ready) continuation.a(this)
        return true
    }
}

/** Kind 0: settles the task source held by a ProxyDispatcher as the finished task did. */
class e_2(private val source: ProxyDispatcher, val kind: Int) {
    fun a(task: g<*>): Any? {
        val error = task.c()
        when {
            task.isCancelled -> source.ensureCancellable()
            error != null -> source.trySetException(error)
            else -> source.trySetResult(task.result)
        }
        return null
    }
}
