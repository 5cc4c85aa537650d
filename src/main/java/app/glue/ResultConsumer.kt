package app.glue

import completion.CompletionHandle
import e0.a_2

/** Receives a result; kind 2 completes the completer it carries with it. */
class ResultConsumer(val kind: Int, val target: Any?) : a_2<Any?> {
    override fun accept(value: Any?) {
        (target as CompletionHandle).complete(value)
    }
}
