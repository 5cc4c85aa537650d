// Stand-in for React Native's bridgeless runtime (com.facebook.react.runtime): the host, its JS instance and inspector target.
package com.facebook.react.runtime

import android.app.Activity
import android.content.Intent
import android.content.res.AssetManager
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.devsupport.inspector.FrameTimingsObserver
import com.facebook.react.devsupport.inspector.TracingState
import java.io.File
import java.lang.reflect.InvocationTargetException

/** Registers every package's modules in the context by name and stands in for JS when calling them. */
class ReactHostImpl(@JvmField val context: ReactApplicationContext, packages: List<ReactPackage>) {
    @JvmField val instance = ReactInstance(context)
    @JvmField var t: FrameTimingsObserver? = null
    val errors = ArrayList<Throwable>()

    init {
        context.host = this
        for (p in packages) {
            for (module in p.createNativeModules(context)) context.modules[module.getName()] = module
        }
    }

    fun b(): Activity? = context.currentActivity

    fun f(error: Throwable) {
        Log.e("ReactHost", "Host error", error)
        errors.add(error)
    }

    fun onHostResume(activity: Activity) {
        context.currentActivity = activity
    }

    fun onHostDestroy(activity: Activity) {
        if (context.currentActivity === activity) context.currentActivity = null
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        context.onActivityResult(activity, requestCode, resultCode, data)

    /** The JS UI itself is not rendered. */
    fun createRootView(activity: Activity): View = FrameLayout(activity)

    /** Calls a @ReactMethod as JS would; a method taking a promise gets a new one, which is returned. */
    fun callMethod(moduleName: String, methodName: String, vararg args: Any?): PromiseImpl? {
        val module = requireNotNull(context.getNativeModule(moduleName)) { "No native module $moduleName" }
        val method = module.javaClass.methods.first {
            it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java)
        }
        val promise = if (method.parameterTypes.lastOrNull() == Promise::class.java) PromiseImpl() else null
        try {
            method.invoke(module, *(if (promise == null) args else arrayOf(*args, promise)))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        return promise
    }
}

/** The JS instance: keeps the source of each loaded bundle by URL. */
class ReactInstance(@JvmField val a: ReactApplicationContext) {
    val scripts = LinkedHashMap<String, String>()

    companion object {
        fun a(instance: ReactInstance, assetManager: AssetManager, assetURL: String) {
            val source = assetManager.open(assetURL.removePrefix("assets://")).use { it.readBytes() }
            instance.scripts[assetURL] = String(source)
        }

        fun b(instance: ReactInstance, fileName: String, sourceURL: String) {
            instance.scripts[sourceURL] = File(fileName).readText()
        }
    }
}

class ReactHostInspectorTarget {
    companion object {
        @Volatile var tracingState = TracingState.DISABLED

        fun i(target: ReactHostInspectorTarget?, state: TracingState, isTracingStartedNow: Boolean) {
            tracingState = state
        }
    }
}
