/*
 * Routes a delivered value by kind. Kind 0 forwards it to the consumer stored in listener, and
 * kind 1 gives a font result to a callback handler. Any other kind takes the pending reply list
 * for the key in listener out of a shared map under a lock, then delivers the result to every
 * entry.
 */
package app.glue

import java.util.ArrayList

import fontui.FontCallbackHandler

import fonts.FontFetcher
import fonts.FontResult

import functional.ValueConsumer

/**
 * Consumer whose behaviour is selected by [kind]: it forwards the value to the
 * consumer set in [listener], hands a font result to a callback handler, or
 * delivers it to the pending replies registered under the key in [listener].
 */
class ForwardingConsumer(val kind: Int, var listener: Any?) : ValueConsumer {

    /**
     * Kind 0 with no listener yet. listener is mutable and must be set before accept, or accept
     * throws NullPointerException.
     */
    constructor() : this(0, null)

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val consumer = listener as ValueConsumer?
                    ?: throw NullPointerException("Listener is not set.")
                consumer.accept(value)
            }
            1 -> {
                // A null result is replaced with FontResult(-3), so the handler always receives an
                // object.
                val result = value as FontResult?
                val fontResult = result ?: FontResult(-3)
                (listener as FontCallbackHandler).onTypefaceResult(fontResult)
            }
            else -> {
                val result = value as FontResult?
                val pendingReplies = synchronized(FontFetcher.LOCK) {
                    val repliesByKey = FontFetcher.PENDING_REPLIES
                    // With no list under the key, accept returns without delivering anything.
                    // Reading and removing the list in one locked block means each list is
                    // delivered at most once.
                    val replies = repliesByKey.get(listener as String?) as ArrayList<*>? ?: return
                    repliesByKey.remove(listener as String?)
                    replies
                }
                var index = 0
                // Delivery runs after the lock is released, in registration order.
                while (index < pendingReplies.size) {
                    (pendingReplies[index] as ValueConsumer).accept(result)
                    index++
                }
            }
        }
    }
}
