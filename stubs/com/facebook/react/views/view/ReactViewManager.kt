// Stand-in for React Native's plain view manager (com.facebook.react.views.view).
package com.facebook.react.views.view

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout

class ReactViewManager : ViewManager<FrameLayout, Any>("RCTView", { FrameLayout(it) })
