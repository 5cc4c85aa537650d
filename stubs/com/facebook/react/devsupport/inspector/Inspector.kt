// Stand-in for React Native's inspector tracing pieces (com.facebook.react.devsupport.inspector).
package com.facebook.react.devsupport.inspector

import android.os.Handler
import android.os.Looper
import android.view.FrameMetrics
import android.view.Window

enum class TracingState { DISABLED, ENABLED_IN_BACKGROUND_MODE, ENABLED_IN_CDP_MODE }

interface TracingStateListener {
    fun onStateChanged(state: TracingState, isTracingStartedNow: Boolean)
}

/** Once started, hands each frame's total duration (ns) on the window to the callback. */
class FrameTimingsObserver(val screenshotsEnabled: Boolean, private val onFrame: (Any?) -> Unit) {
    private var window: Window? = null
    private val listener = Window.OnFrameMetricsAvailableListener { _, metrics, _ ->
        onFrame(metrics.getMetric(FrameMetrics.TOTAL_DURATION))
    }

    fun setCurrentWindow(window: Window?) {
        this.window = window
    }

    fun start() {
        window?.addOnFrameMetricsAvailableListener(listener, Handler(Looper.getMainLooper()))
    }

    fun stop() {
        window?.removeOnFrameMetricsAvailableListener(listener)
    }
}
