// Stand-in for library core types (core): cache entries and sizing, task event listeners, log event records.
package core

import eventlog.LogEventBuilder
import holders.ValueHolder

/** Settings of a memory cache; the app passes them along without reading them. */
class CacheConfig

class CacheEntry(val value: ValueHolder)

fun interface SizeCalculator {
    fun measure(item: Any?): Int
}

/** Hears the state changes of a background task. */
interface TaskListener {
    fun onPending(event: Any?)

    fun onRunning(event: Any?)

    fun onFinished(event: Any?)

    fun canCancel(): Boolean
}

/** Watches a task; it is handed around wrapped in a ValueHolder. */
interface TaskObserver

/** One log event: the builder that carries its fields and its event flags. */
class EventRecord(val builder: LogEventBuilder, val flags: Int)
