// Stand-in for Sentry's propagation context (tracing).
package tracing

import io.sentry.a3_2
import io.sentry.c_2
import io.sentry.protocol.v

class TraceContext {
    @JvmField var traceId = v()
    @JvmField var spanId = a3_2()
    @JvmField var baggage = c_2()
}
