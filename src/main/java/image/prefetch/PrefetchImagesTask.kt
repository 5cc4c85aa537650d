/*
 * Checks, on a background thread, which of the given image URLs Fresco already holds in cache. It
 * resolves the promise with a map from each cached URL to "memory" or "disk". Nothing is
 * downloaded, and URLs found in no cache are left out of the map, so a missing key means the image
 * is not cached.
 */
package image.prefetch

import android.net.Uri
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.GuardedAsyncTask
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMapBuilder
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.image.ImageLoaderModule

class PrefetchImagesTask(
    val promise: Promise,
    val imageLoader: ImageLoaderModule,
    val urls: ReadableArray,
    context: ReactApplicationContext,
) : GuardedAsyncTask<Void?, Void?>(context) {
    override fun doInBackgroundGuarded(vararg params: Void?) {
        val results: WritableMap = Arguments.createMap()
        // Entries are put through the builder but land in results, which is the map that gets
        // resolved.
        val mapBuilder = ReadableMapBuilder(results)
        val pipeline = imageLoader.imagePipeline

        for (index in 0 until urls.size()) {
            // Null and empty entries are skipped without a map entry; a repeated URL just writes
            // the same key again.
            val rawUrl = urls.getString(index).takeUnless { it.isNullOrEmpty() } ?: continue
            val uri = Uri.parse(rawUrl)

            // Reports which cache, if any, already holds the image.
            when {
                // Memory is checked first, so an image held both in memory and on disk is reported
                // as memory.
                pipeline.isInBitmapMemoryCache(uri) -> mapBuilder.put(rawUrl, "memory")
                // The synchronous disk lookups try the small, default and dynamic caches in turn
                // and stop at the first one that holds the image.
                pipeline.isInDiskCacheSync(uri, ImageRequest.CacheChoice.SMALL) ||
                    pipeline.isInDiskCacheSync(uri, ImageRequest.CacheChoice.DEFAULT) ||
                    pipeline.isInDiskCacheSync(uri, ImageRequest.CacheChoice.DYNAMIC) ->
                    mapBuilder.put(rawUrl, "disk")
            }
        }

        // The promise is resolved once, after the loop; an empty array resolves an empty map.
        promise.resolve(results)
    }
}
