// Stand-in for Fresco's ImagePipeline (com.facebook.imagepipeline.core): in-memory bitmap and disk caches keyed by URI.
package com.facebook.imagepipeline.core

import android.net.Uri
import com.facebook.imagepipeline.request.ImageRequest
import java.util.concurrent.ConcurrentHashMap
import keys.CacheKey
import keys.UriKey

class ImagePipeline {
    /**
     * Grows without limit, unlike Fresco's memory cache, which evicts entries when full.
     */
    val bitmapMemoryCache: MutableMap<CacheKey, Any> = ConcurrentHashMap()

    val diskCaches: Map<ImageRequest.CacheChoice, MutableMap<CacheKey, ByteArray>> =
        ImageRequest.CacheChoice.values().associateWith { ConcurrentHashMap<CacheKey, ByteArray>() }

    fun isInBitmapMemoryCache(uri: Uri): Boolean = bitmapMemoryCache.containsKey(UriKey(uri))

    fun isInDiskCacheSync(uri: Uri, cacheChoice: ImageRequest.CacheChoice): Boolean =
        diskCaches.getValue(cacheChoice).containsKey(UriKey(uri))
}
