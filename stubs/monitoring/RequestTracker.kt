// Stand-in for CameraX's request monitor (monitoring): the futures of requests still running.
package monitoring

import java.util.concurrent.CopyOnWriteArrayList
import pending.PendingResult

class RequestTracker {
    @JvmField val pending = CopyOnWriteArrayList<PendingResult>()
}
