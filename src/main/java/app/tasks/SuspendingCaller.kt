package app.tasks

import continuation.ContextBoundContinuation

/** A suspending call on a URL: gives its result, or COROUTINE_SUSPENDED when it suspends. */
fun interface SuspendingCaller {
    fun call(url: String, callback: SwitchCallback, completion: ContextBoundContinuation): Any?
}

/** The callback handed to a [SuspendingCaller]; [kind] tells its callers apart. */
class SwitchCallback(val kind: Int)
