package app.tasks

import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * Executor whose behaviour is chosen by [mode]: modes 0 and 2 run queued tasks one after
 * another on [delegate], mode 1 forwards to [delegate] and reports rejected tasks.
 */
class SerialExecutor : Executor {
    val mode: Int
    // Lock in modes 0 and 2, error callback in mode 1.
    val lock: Any
    // Task queue in modes 0 and 2, state holder in mode 1.
    val tasks: Any
    val delegate: Executor
    // Running task in modes 0 and 2, rejection handler in mode 1.
    var active: Any? = null

    /**
     * In mode 1 the fields hold other values: tasks holds state, active holds the handler, and
     * lock holds the error callback.
     */
    constructor(delegate: Executor, state: x.a_2, handler: u1.a_2, errorCallback: z4.f_2) {
        mode = 1
        this.delegate = delegate
        tasks = state
        active = handler
        lock = errorCallback
    }

    constructor(delegate: Executor) {
        mode = 0
        this.delegate = delegate
        tasks = ArrayDeque<Runnable>()
        lock = Any()
    }

    constructor(delegate: B.a_2) {
        mode = 2
        lock = Any()
        tasks = ArrayDeque<Runnable>()
        this.delegate = delegate
    }

    /** try to get next queue task and execute it */
    fun drainQueue() {
        when (mode) {
            0 -> synchronized(lock) {
                // On an empty queue poll returns null, so active becomes null and the next execute
                // starts a drain again.
                val next = (tasks as ArrayDeque<Runnable>).poll()
                active = next
                if (next != null) delegate.execute(next)
            }
            else -> synchronized(lock) {
                val next = (tasks as ArrayDeque<Runnable>).poll()
                active = next
                if (next != null) (delegate as B.a_2).execute(next)
            }
        }
    }

    override fun execute(command: Runnable) {
        when (mode) {
            // Each command is wrapped as id 0, which drains again once it finishes. Draining only
            // when active is null keeps at most one task on the delegate.
            0 -> synchronized(lock) {
                (tasks as ArrayDeque<Runnable>).offer(SwitchRunnable(command, 0, this))
                if (active == null) drainQueue()
            }
            1 -> try {
                delegate.execute(command)
            } catch (e: RuntimeException) {
                // A rejected command goes either to the handler or to the error callback,
                // depending on the state.
                if (((tasks as x.a_2).b as z4.i_2).f()) {
                    (active as u1.a_2).t()
                } else {
                    (lock as z4.f_2).a(e)
                }
                // The rejection is rethrown, so the caller still sees it.
                throw e
            }
            else -> synchronized(lock) {
                (tasks as ArrayDeque<Runnable>).add(SwitchRunnable(this, command, 20))
                if (active == null) drainQueue()
            }
        }
    }
}
