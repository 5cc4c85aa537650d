// Stand-in for the fallback client (fallback) whose executor retries a failed request.
package fallback

import java.util.concurrent.ExecutorService

class FallbackClient(@JvmField val executor: ExecutorService)
