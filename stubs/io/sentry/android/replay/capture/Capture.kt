// Stand-in for Sentry's session replay capture strategies (io.sentry.android.replay.capture).
package io.sentry.android.replay.capture

import io.sentry.L2_2
import io.sentry.protocol.v
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

/** Capture strategy: options (a), background executor (e), current replay id. */
open class g(@JvmField val a: L2_2) {
    @JvmField val e: Lazy<ScheduledExecutorService> = lazy { Executors.newSingleThreadScheduledExecutor() }
    @JvmField var replayId = v.b

    fun h() = replayId
}

class p_2(options: L2_2, onScreenChange: (String?, String?) -> Unit) : g(options) {
    @JvmField val l = PersistableValue(this, onScreenChange)
}

/** Current value (b) of a strategy (c), with its change listener (d). */
class PersistableValue(@JvmField val c: g, @JvmField val d: (String?, String?) -> Unit) {
    @JvmField val b = AtomicReference<String?>()
}

/** Tells the listener about a value change. */
class a_2(private val old: String?, private val new: String?, private val listener: (String?, String?) -> Unit, private val kind: Int) : () -> Unit {
    override fun invoke() = listener(old, new)
}
