// Stand-in for React Native's bridge API (com.facebook.react.bridge): modules, the app context, promises and maps.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.os.AsyncTask
import com.facebook.react.runtime.ReactHostImpl
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

interface NativeModule {
    fun getName(): String
}

/** Marks the module methods the JavaScript side may call. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    val currentActivity: Activity?
        get() = reactApplicationContext.currentActivity

    open fun getConstants(): Map<String, Any>? = null
}

/**
 * Lacks onNewIntent, which React Native's listener also declares for new intents reaching the
 * activity.
 */
interface ActivityEventListener {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}

open class BaseActivityEventListener : ActivityEventListener {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}

/** The app-wide context: modules by name, the current activity, and activity-result listeners. */
class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext ?: base) {
    /** Source URL of the loaded bundle. */
    @JvmField val b = AtomicReference<String?>()
    /**
     * Held strongly here, whereas React Native keeps the current activity through a weak
     * reference.
     */
    var currentActivity: Activity? = null
    internal var host: ReactHostImpl? = null
    internal val modules = LinkedHashMap<String, NativeModule>()
    private val listeners = CopyOnWriteArrayList<ActivityEventListener>()

    fun getNativeModule(name: String): NativeModule? = modules[name]

    fun addActivityEventListener(listener: ActivityEventListener) {
        listeners.add(listener)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in listeners) listener.onActivityResult(activity, requestCode, resultCode, data)
    }

    /** Errors of guarded work go to the host; without one they are rethrown. */
    fun handleException(e: Exception) {
        host?.f(e) ?: throw e
    }
}

/** Runs its work off the main thread, handing any RuntimeException to the context. */
abstract class GuardedAsyncTask<Params, Progress>(private val context: ReactApplicationContext) :
    AsyncTask<Params, Progress, Void?>() {
    final override fun doInBackground(vararg params: Params): Void? {
        try {
            doInBackgroundGuarded(*params)
        } catch (e: RuntimeException) {
            context.handleException(e)
        }
        return null
    }

    protected abstract fun doInBackgroundGuarded(vararg params: Params)
}

interface Callback {
    fun invoke(vararg args: Any?)
}

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

/** The promise the host hands to module methods: it keeps the first settlement and ignores later ones. */
class PromiseImpl : Promise {
    /**
     * The settlement is kept here for await, whereas React Native's PromiseImpl passes it to
     * JavaScript callbacks.
     */
    private val done = CountDownLatch(1)
    val isSettled get() = done.count == 0L
    var value: Any? = null
        private set
    var code: String? = null
        private set
    var message: String? = null
        private set
    var throwable: Throwable? = null
        private set

    override fun resolve(value: Any?) = settle(value, null, null, null)
    override fun reject(code: String, message: String?) = settle(null, code, message, null)
    override fun reject(code: String, message: String?, throwable: Throwable?) = settle(null, code, message, throwable)

    @Synchronized
    private fun settle(value: Any?, code: String?, message: String?, throwable: Throwable?) {
        if (isSettled) return
        this.value = value
        this.code = code
        this.message = message
        this.throwable = throwable
        done.countDown()
    }

    /** Waits for the settlement; false on timeout. */
    fun await(timeoutMs: Long) = done.await(timeoutMs, TimeUnit.MILLISECONDS)
}

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getString(name: String): String?
    fun getMap(name: String): ReadableMap?
    fun keySetIterator(): ReadableMapKeySetIterator
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putDouble(key: String, value: Double)
    fun putBoolean(key: String, value: Boolean)
    fun putMap(key: String, value: ReadableMap?)
    fun putNull(key: String)
}

class ReadableMapKeySetIterator(private val keys: Iterator<String>) {
    fun hasNextKey() = keys.hasNext()
    fun nextKey() = keys.next()
}

abstract class NativeMap

/** A map kept in Java memory, in insertion order. */
class JavaOnlyMap : NativeMap(), WritableMap {
    internal val values = LinkedHashMap<String, Any?>()

    override fun hasKey(name: String) = values.containsKey(name)
    override fun getString(name: String) = values[name] as String?
    override fun getMap(name: String) = values[name] as ReadableMap?
    override fun keySetIterator() = ReadableMapKeySetIterator(values.keys.toList().iterator())
    override fun toHashMap(): HashMap<String, Any?> =
        values.mapValuesTo(HashMap()) { (_, v) -> if (v is ReadableMap) v.toHashMap() else v }
    override fun putString(key: String, value: String?) = values.set(key, value)
    override fun putDouble(key: String, value: Double) = values.set(key, value)
    override fun putBoolean(key: String, value: Boolean) = values.set(key, value)
    override fun putMap(key: String, value: ReadableMap?) = values.set(key, value)
    override fun putNull(key: String) = values.set(key, null)
    override fun equals(other: Any?) = other is JavaOnlyMap && other.values == values
    override fun hashCode() = values.hashCode()
    override fun toString() = values.toString()
}

interface ReadableArray {
    fun size(): Int
    fun getString(index: Int): String?
}

class JavaOnlyArray(vararg values: Any?) : ReadableArray {
    private val values = values.toList()

    override fun size() = values.size
    override fun getString(index: Int) = values[index] as String?
}

class ReadableMapBuilder(private val map: WritableMap) {
    fun put(key: String, value: String?) = map.putString(key, value)
}

/**
 * Both methods build Java-memory maps here, while React Native's build native maps; its
 * makeNativeMap also turns lists into native arrays, where this one keeps such values as given.
 */
object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()

    /** Copies a Kotlin map; nested maps become bridge maps too. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun makeNativeMap(map: Map<String, Any?>): NativeMap = JavaOnlyMap().also { result ->
        for ((key, value) in map) result.values[key] = if (value is Map<*, *>) makeNativeMap(value as Map<String, Any?>) else value
    }
}

interface JSBundleLoaderDelegate {
    fun loadScriptFromAssets(assetManager: AssetManager, assetURL: String, loadSynchronously: Boolean)
    fun loadScriptFromFile(fileName: String, sourceURL: String, loadSynchronously: Boolean)
    fun loadSplitBundleFromFile(fileName: String, sourceURL: String)
    fun setSourceURLs(deviceURL: String, remoteURL: String)
}
