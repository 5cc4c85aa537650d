// Stand-in for React Native's swipe refresh view managers (com.facebook.react.views.swiperefresh).
package com.facebook.react.views.swiperefresh

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout

class SwipeRefreshLayoutManager : ViewManager<FrameLayout, Any>("AndroidSwipeRefreshLayout", { FrameLayout(it) })
