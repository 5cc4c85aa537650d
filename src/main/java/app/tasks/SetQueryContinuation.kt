package app.tasks

import android.database.SQLException

import u4.P6

/**
 * Suspend block returning a set of changes: kind 0 reads it from a transaction scope,
 * kind 1 reads it through a connection inside an immediate transaction.
 */
class SetQueryContinuation(
    val tracker: Y_2,
    completion: m5.c_2<Any?>?,
    val kind: Int
) : o5.g(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0
    var captured: Any? = null

    /**
     * Each call builds a fresh continuation, with the receiver stored in captured for the first
     * step.
     */
    override fun e(value: Any?, completion: m5.c_2<*>): m5.c_2<i5.k_2> {
        val continuation = SetQueryContinuation(tracker, completion as m5.c_2<Any?>, kind)
        continuation.captured = value
        return continuation as m5.c_2<i5.k_2>
    }

    override fun invoke(receiver: Any?, completion: Any?): Any? {
        return when (kind) {
            0 -> (e(receiver as F0.h_2, completion as m5.c_2<*>) as SetQueryContinuation).j(i5.k_2.a)
            else -> (e(receiver as M_2, completion as m5.c_2<*>) as SetQueryContinuation).j(i5.k_2.a)
        }
    }

    override fun j(result: Any?): Any? {
        when (kind) {
            0 -> {
                val suspended = n5.a_2.COROUTINE_SUSPENDED
                var outcome = result
                // label 0 starts the work, and label 1 resumes after a suspension. Any other label
                // means the coroutine was resumed before it was invoked.
                when (label) {
                    0 -> {
                        P6.b(outcome)
                        val scope = captured as F0.h_2
                        label = 1
                        outcome = Y_2.a(tracker, scope, this)
                        // When suspended, this returns at once; the value arrives later through j
                        // with label 1.
                        if (outcome === suspended) return suspended
                    }
                    1 -> P6.b(outcome)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return outcome
            }
            else -> {
                val suspended = n5.a_2.COROUTINE_SUSPENDED
                var outcome = result
                val connection: M_2
                when (label) {
                    0 -> {
                        P6.b(outcome)
                        connection = captured as M_2
                        // The connection is kept in captured so that label 1 can read it back
                        // after resuming.
                        captured = connection
                        label = 1
                        outcome = connection.d(this)
                        if (outcome === suspended) return suspended
                    }
                    1 -> {
                        connection = captured as M_2
                        P6.b(outcome)
                    }
                    // label 2 resumes after the transaction block has run. An SQLException then
                    // yields j5.s_2.a instead of propagating.
                    2 -> {
                        try {
                            P6.b(outcome)
                        } catch (ignored: SQLException) {
                            return j5.s_2.a
                        }
                        return outcome as Set<*>
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Nothing to collect while a transaction is already open.
                if (outcome as Boolean) return j5.s_2.a
                try {
                    // The inner block uses kind 0 with no completion of its own; its result
                    // becomes this coroutine's result.
                    val block = SetQueryContinuation(tracker, null, 0)
                    // captured is cleared before suspending, since the connection is not needed
                    // after the transaction.
                    captured = null
                    label = 2
                    outcome = connection.a(L_2.IMMEDIATE, block, this)
                    if (outcome === suspended) return suspended
                } catch (ignored: SQLException) {
                    return j5.s_2.a
                }
                return outcome as Set<*>
            }
        }
    }
}
