// Stand-in for image cache keys (keys).
package keys

import android.net.Uri

interface CacheKey

/** A cache key for one image URI; equal URIs give equal keys. */
data class UriKey(val uri: Uri) : CacheKey {
    fun matches(uri: Uri): Boolean = this.uri == uri
}
