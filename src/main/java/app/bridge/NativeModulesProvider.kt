/*
 * Registers native modules with a React Native app, choosing which set to register by the variant
 * fixed at construction. Each call to createNativeModules builds new module instances bound to the
 * given context. No view managers are contributed. Exposing both module sets needs one instance
 * per variant.
 */
package app.bridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.oblador.keychain.KeychainModule

import net.dordevio.totp.AppInfoModule
import net.dordevio.totp.QrScannerModule

class NativeModulesProvider(val variant: Int) : ReactPackage {

    // Variant 0 provides the app's own modules, any other the keychain module.
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        when (variant) {
            0 -> listOf(
                AppInfoModule(reactContext),
                QrScannerModule(reactContext),
            )

            else -> listOf(KeychainModule(reactContext))
        }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
