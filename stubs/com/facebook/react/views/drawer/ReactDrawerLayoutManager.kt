// Stand-in for React Native's drawer view managers (com.facebook.react.views.drawer).
package com.facebook.react.views.drawer

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout

class ReactDrawerLayoutManager : ViewManager<FrameLayout, Any>("AndroidDrawerLayout", { FrameLayout(it) })
