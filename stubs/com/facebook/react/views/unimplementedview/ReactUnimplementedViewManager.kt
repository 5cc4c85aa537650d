// Stand-in for React Native's unimplemented view view managers (com.facebook.react.views.unimplementedview).
package com.facebook.react.views.unimplementedview

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout

class ReactUnimplementedViewManager : ViewManager<FrameLayout, Any>("UnimplementedNativeView", { FrameLayout(it) })
