// Stand-in for a closeable resource reference (resources).
package resources

import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

/** Holds a value; close releases it once (closing it when it is Closeable). */
class ResourceHandle(@JvmField val value: Any?) : Closeable {
    private val closed = AtomicBoolean()

    override fun close() {
        if (closed.compareAndSet(false, true)) (value as? Closeable)?.close()
    }
}
