// Stand-in for Play services' Tasks helpers (taskfactory): already-finished tasks.
package taskfactory

import com.google.android.gms.tasks.Task
import task.TaskImpl

object TaskFactory {
    @JvmStatic
    fun forException(e: Exception): Task<Any?> = TaskImpl().also { it.trySetException(e) }
}
