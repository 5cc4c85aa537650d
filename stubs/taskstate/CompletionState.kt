// Stand-in for a second Play services task implementation (taskstate): a task whose completion fields are set from outside.
package taskstate

import task.TaskImpl

class CompletionState : TaskImpl() {
    /** Runs the listeners once the caller has marked the state completed. */
    fun dispatchCallbacks() = notifyCompletion()
}
