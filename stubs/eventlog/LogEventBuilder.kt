// Stand-in for ML Kit's log event builder (eventlog).
package eventlog

import vision.ClientType
import vision.OptionsWrapper

class LogEventBuilder(val eventType: Int) {
    var clientType: ClientType? = null
    var options: OptionsWrapper? = null
}
