package coroutines.semaphore

import kotlinx.coroutines.sync.SemaphoreSegment

/**
 * Creates the semaphore segment with the given id that follows the given one.
 */
class SemaphoreSegmentCreator :
    (Long, SemaphoreSegment?) -> SemaphoreSegment {
    /**
     * Each new segment is built with 0 as its third argument. The creator holds no state, so one
     * shared instance serves all callers.
     */
    override fun invoke(segmentId: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(segmentId, prev, 0)

    companion object {
        @JvmField
        val instance = SemaphoreSegmentCreator()
    }
}
