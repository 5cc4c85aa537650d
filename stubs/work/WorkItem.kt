// Stand-in for ML Kit's logging work item (work): builds the log event to record.
package work

import core.EventRecord

fun interface WorkItem {
    fun buildRequest(): EventRecord
}
