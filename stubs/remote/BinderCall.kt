// Stand-in for Play services' remote call (remote): runs against a client and completes a task.
package remote

interface BinderCall {
    fun accept(e: Any?, consumer: Any?)
}
