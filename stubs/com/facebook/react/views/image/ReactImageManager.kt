// Stand-in for React Native's image view managers (com.facebook.react.views.image).
package com.facebook.react.views.image

import com.facebook.react.uimanager.ViewManager
import android.widget.ImageView

class ReactImageManager : ViewManager<ImageView, Any>("RCTImageView", { ImageView(it) })
