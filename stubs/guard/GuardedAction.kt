// Stand-in for datatransport's synchronization-guard critical section (guard).
package guard

fun interface GuardedAction {
    fun execute(): Any
}
