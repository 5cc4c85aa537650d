package app.tasks

import kotlin.coroutines.Continuation

/** A suspending call on a URL: gives its result, or COROUTINE_SUSPENDED when it suspends. */
fun interface SuspendingCaller {
    fun call(url: String, callback: SwitchCallback, completion: Continuation<Any?>): Any?
}

/** The callback handed to a [SuspendingCaller]; [kind] tells its callers apart. */
class SwitchCallback(val kind: Int)
