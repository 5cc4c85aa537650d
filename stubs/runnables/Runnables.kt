// Stand-in for small lambda runnables (runnables).
package runnables

/** Index 8, the only one used, is the no-op fallback given to executeOrElse. */
class IndexedRunnable(private val index: Int) : Runnable {
    override fun run() {}
}

/** Runs a task in the background; kind 25, the only one used, just invokes it. */
class TaskRunnable(private val kind: Int, private val task: () -> Any?) : Runnable {
    override fun run() {
        task()
    }
}
