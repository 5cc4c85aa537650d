// Stand-in for kotlinx.coroutines' semaphore segment (private in the real library): one link of the waiters' list.
package kotlinx.coroutines.sync

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReferenceArray

class SemaphoreSegment(@JvmField val id: Long, prev: SemaphoreSegment?, pointers: Int) {
    @JvmField
    var prev: SemaphoreSegment? = prev

    @JvmField
    var next: SemaphoreSegment? = null

    /** How many references point at this segment. */
    @JvmField
    val pointers = AtomicInteger(pointers)

    /** The waiting acquirers, one per cell. */
    @JvmField
    val acquirers = AtomicReferenceArray<Any?>(16)
}
