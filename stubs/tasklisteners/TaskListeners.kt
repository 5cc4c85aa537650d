// Stand-in for Play services' OnCompleteListener (tasklisteners).
package tasklisteners

import com.google.android.gms.tasks.Task

interface TaskCompletionListener {
    fun onComplete(result: Task<*>)
}
