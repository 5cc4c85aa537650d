// Stand-in for React Native's dev settings module (com.facebook.react.modules.debug).
package com.facebook.react.modules.debug

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class DevSettingsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "DevSettings"
}
