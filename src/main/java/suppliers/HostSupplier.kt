package suppliers

import android.content.Context

import app.bridge.NativeModulesProvider

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.runtime.ReactHostImpl

/** Supplies a value chosen by [kind]; kind 4 builds the React host that holds the app's packages. */
class HostSupplier(val kind: Int, val target: Any?) : () -> Any? {

    override fun invoke(): Any? =
        ReactHostImpl(
            ReactApplicationContext(target as Context),
            listOf(NativeModulesProvider(0), NativeModulesProvider(1)),
        )
}
