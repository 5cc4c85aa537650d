/*
 * Runs a suspend block, chosen by kind, that ends in a set or in whatever a helper call returns.
 * Each call to invoke first builds a fresh instance through create and then starts invokeSuspend
 * from label 0. Kind 0 makes one suspending call, Y_2.a with the tracker and the captured scope,
 * and returns its result. Kind 1 first gets a Boolean from connection.d. If that Boolean is false,
 * it hands a new kind-0 instance to connection.a in IMMEDIATE mode. An SQLException in that step
 * becomes an empty set. When a suspending call returns COROUTINE_SUSPENDED, the resumed value
 * comes back later through invokeSuspend at the saved label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.tasks

import android.database.SQLException

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend block returning a set of changes: kind 0 reads it from a transaction scope,
 * kind 1 reads it through a connection inside an immediate transaction.
 */
class SetQueryContinuation(
    val tracker: Y_2,
    completion: Continuation<Any?>?,
    val kind: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the state machine. 0 is the first entry and 1 follows the first suspending
     * call. 2 is used only by kind 1, after connection.a. Any other value throws
     * IllegalStateException.
     */
    var label = 0
    /**
     * Holds the receiver given to create. Kind 1 keeps the connection here across the first
     * suspension, because local variables are lost when the method returns.
     */
    var captured: Any? = null

    /**
     * Every call to invoke gets its own copy, with label 0 and its own captured value, so running
     * the block twice never shares state between runs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = SetQueryContinuation(tracker, completion as Continuation<Any?>, kind)
        continuation.captured = value
        return continuation as Continuation<Unit>
    }

    /**
     * The receiver is cast to the type its kind expects, so a wrong receiver fails before any work
     * starts. Result.success(Unit) lets the first throwOnFailure pass.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        return when (kind) {
            0 -> (create(receiver as F0.h_2, completion as Continuation<*>) as SetQueryContinuation).invokeSuspend(Result.success(Unit))
            else -> (create(receiver as M_2, completion as Continuation<*>) as SetQueryContinuation).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                // On resume at label 1, outcome keeps the value that resume passed in, and that
                // value is what gets returned.
                var outcome = result.value
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = captured as F0.h_2
                        label = 1
                        outcome = Y_2.a(tracker, scope, this)
                        // When suspended, this returns at once; the value arrives later through
                        // invokeSuspend with label 1.
                        if (outcome === suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return outcome
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                var outcome = result.value
                val connection: M_2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        connection = captured as M_2
                        captured = connection
                        label = 1
                        outcome = connection.d(this)
                        if (outcome === suspended) return suspended
                    }
                    1 -> {
                        // The connection is read back from captured, because the local variable
                        // assigned at label 0 did not survive the suspension.
                        connection = captured as M_2
                        result.throwOnFailure()
                    }
                    // label 2 resumes after the transaction block has run. An SQLException then
                    // yields an empty set instead of propagating.
                    2 -> {
                        try {
                            result.throwOnFailure()
                        } catch (ignored: SQLException) {
                            return emptySet<Nothing>()
                        }
                        return outcome as Set<*>
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Nothing to collect while a transaction is already open.
                if (outcome as Boolean) return emptySet<Nothing>()
                // Example: connection.d yields false, so the nested block runs; if it yields true,
                // the caller gets an empty set without opening anything.
                try {
                    // The null completion only matters for this template instance; calling it
                    // through invoke builds a fresh copy via create with a real completion.
                    val block = SetQueryContinuation(tracker, null, 0)
                    // Cleared before suspending at label 2, since that branch never reads the
                    // connection.
                    captured = null
                    label = 2
                    outcome = connection.a(L_2.IMMEDIATE, block, this)
                    if (outcome === suspended) return suspended
                } catch (ignored: SQLException) {
                    return emptySet<Nothing>()
                }
                return outcome as Set<*>
            }
        }
    }
}
