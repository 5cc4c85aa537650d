// Stand-in for Play services' task implementation (task): completes once, then runs its listeners.
package task

import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor
import listeners.FailureListener
import tasklisteners.TaskCompletionListener
import tasks.SuccessListener

open class TaskImpl : Task<Any?>() {
    @JvmField val lock = Any()
    @JvmField var completed = false
    @JvmField var canceled = false
    @JvmField var error: Exception? = null
    @JvmField var result: Any? = null
    private val pending = ArrayList<Pair<Executor, Runnable>>()

    override fun e(): Boolean = synchronized(lock) { completed && !canceled && error == null }

    override fun c(): Exception? = synchronized(lock) { error }

    override fun addOnSuccessListener(listener: SuccessListener, executor: Executor): TaskImpl =
        listen(executor) { if (e()) listener.onSuccess(result as Any) }

    override fun addOnFailureListener(listener: FailureListener, executor: Executor): TaskImpl =
        listen(executor) { c()?.let { listener.onFailure(it) } }

    override fun addOnCompleteListener(listener: TaskCompletionListener, executor: Executor): TaskImpl =
        listen(executor) { listener.onComplete(this) }

    /** Queues the listener, or hands it to its executor at once when the task is already done. */
    private fun listen(executor: Executor, action: Runnable): TaskImpl {
        val done = synchronized(lock) {
            if (!completed) pending.add(executor to action)
            completed
        }
        if (done) executor.execute(action)
        return this
    }

    /** Hands every queued listener, in the order they were added, to its executor. */
    fun notifyCompletion() {
        val ready = synchronized(lock) { pending.toList().also { pending.clear() } }
        for ((executor, action) in ready) executor.execute(action)
    }

    fun trySetResult(value: Any?): Boolean = complete { result = value }

    fun trySetException(e: Exception): Boolean = complete { error = e }

    fun trySetCanceled(): Boolean = complete { canceled = true }

    private inline fun complete(set: () -> Unit): Boolean {
        synchronized(lock) {
            if (completed) return false
            completed = true
            set()
            (lock as Object).notifyAll()
        }
        notifyCompletion()
        return true
    }
}
