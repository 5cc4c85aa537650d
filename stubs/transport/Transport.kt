// Stand-in for datatransport's CCT HTTP backend (transport): its settings and the mapped response.
package transport

import java.net.URL
import json.JsonEncoder

class HttpBackend(val encoder: JsonEncoder, val readTimeoutMs: Int = 40000)

class HttpResponse(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
