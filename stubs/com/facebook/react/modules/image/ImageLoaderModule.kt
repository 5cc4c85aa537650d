// Stand-in for React Native's image loader module (com.facebook.react.modules.image).
package com.facebook.react.modules.image

import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ImageLoaderModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * A pipeline per module, not Fresco's shared one.
     */
    val imagePipeline = ImagePipeline()

    override fun getName() = "ImageLoader"
}
