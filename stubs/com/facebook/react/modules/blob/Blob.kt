// Stand-in for React Native's blob support (com.facebook.react.modules.blob): the module and its collector install step.
package com.facebook.react.modules.blob

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class BlobModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /** The context whose JS runtime has the blob collector installed, once installed. */
    var collectorContext: ReactApplicationContext? = null

    override fun getName() = "BlobModule"
}

object BlobCollector {
    /** Installs the collector for the module in the context's JS runtime. */
    fun a(reactContext: ReactApplicationContext, blobModule: BlobModule) {
        blobModule.collectorContext = reactContext
    }
}
