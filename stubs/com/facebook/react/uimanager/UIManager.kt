// Stand-in for React Native's UI manager pieces (com.facebook.react.uimanager): view managers and event type constants.
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.NativeMap

/** Creates the native views of one JS component. */
abstract class ViewManager<T : View, C>(val name: String, private val factory: (Context) -> T) {
    fun createView(context: Context): T = factory(context)
}

object UIConstantsProviderBinding {
    interface DefaultEventTypesProvider {
        fun getDefaultEventTypes(): NativeMap
    }
}

/** Default bubbling (a) and direct (b) event types, keyed by native event name. */
object W_2 {
    @JvmField val a: Map<String, Any> = listOf("Change", "Select", "TouchStart", "TouchMove", "TouchEnd", "TouchCancel")
        .associate { "top$it" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "on$it", "captured" to "on${it}Capture")) }

    @JvmField val b: Map<String, Any> = listOf("ContentSizeChange", "Layout", "LoadingError", "LoadingFinish", "LoadingStart", "SelectionChange", "Message")
        .associate { "top$it" to mapOf("registrationName" to "on$it") }
}
