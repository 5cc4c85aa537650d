// Stand-in for Fresco's ImageRequest (com.facebook.imagepipeline.request): only its disk cache choice.
package com.facebook.imagepipeline.request

class ImageRequest {
    enum class CacheChoice { SMALL, DEFAULT, DYNAMIC }
}
