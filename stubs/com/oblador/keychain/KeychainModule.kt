// Stand-in for react-native-keychain's native module (com.oblador.keychain): registered under its JS name only.
package com.oblador.keychain

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class KeychainModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "RNKeychainManager"
}
