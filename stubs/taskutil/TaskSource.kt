// Stand-in for Play services' TaskCompletionSource (taskutil): the producer side of a task.
package taskutil

import task.TaskImpl as PlayTask

/** The same class as task.TaskImpl; the type parameter only documents the result type. */
@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias TaskImpl<T> = PlayTask

class TaskSource<T> {
    @JvmField val task = PlayTask()

    fun setResult(value: T) {
        check(task.trySetResult(value)) { "Cannot set the result of a completed task." }
    }

    fun setException(e: Exception) {
        check(task.trySetException(e)) { "Cannot set the error on a completed task." }
    }
}
