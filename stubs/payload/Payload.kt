// Stand-in for datatransport's CCT payloads (payload): the batched upload and the server's answer.
package payload

import java.io.BufferedReader
import org.json.JSONObject

/** The log requests of one upload; each is written as JSON (maps, lists and plain values). */
class BatchedRequest(val logRequests: List<Any?>)

class ServerResponse(val nextRequestWaitMs: Long) {
    companion object {
        /** Reads {"nextRequestWaitMillis": N}; the value may be a number or a string. */
        @JvmStatic
        fun parse(reader: BufferedReader): ServerResponse =
            ServerResponse(JSONObject(reader.readText()).optLong("nextRequestWaitMillis", 0L))
    }
}
