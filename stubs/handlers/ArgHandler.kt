// Stand-in for a future callback holder (handlers): settles its completer with the outcome of a future.
package handlers

import completion.CompletionHandle
import futures.ResultCallback

/** When the future settles, the completer (first) gets its outcome. */
class ArgHandler(@JvmField val first: Any?, @JvmField val target: Any?, @JvmField val kind: Int, @JvmField val flag: Boolean) :
    ResultCallback<Any?> {
    override fun onSuccess(result: Any?) {
        (first as CompletionHandle).complete(null)
    }

    override fun onFailure(th: Throwable) {
        (first as CompletionHandle).fail(th)
    }
}
