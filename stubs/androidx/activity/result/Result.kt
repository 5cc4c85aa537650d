// Stand-in for AndroidX Activity Result (androidx.activity.result): callbacks, launchers and the registry.
package androidx.activity.result

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.F_2
import androidx.lifecycle.A_2
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.r_2

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}

/** Launcher: a(input) starts the request registered under its key. */
class c_2(private val registry: ActivityResultRegistry, private val key: String) {
    fun a(input: Any?) = registry.launch(key, input)
}

/** Keeps a request code per key; an answer reaches the callback once its owner is started. */
class ActivityResultRegistry(private val activity: Activity) {
    private class Entry(val owner: r_2, val contract: F_2, val callback: ActivityResultCallback<Any?>) {
        var pending: Array<Any?>? = null // boxed, so a null answer can wait too
    }

    private val codes = HashMap<String, Int>()
    private val entries = HashMap<Int, Entry>()
    /**
     * Request codes count up from 0x10000 in this stub, whereas AndroidX picks random codes at or
     * above that value.
     */
    private var nextCode = 0x10000

    @Suppress("UNCHECKED_CAST")
    fun d(key: String, owner: r_2, contract: F_2, callback: ActivityResultCallback<*>): c_2 {
        val lifecycle = owner.lifecycle
        check(lifecycle.state < State.STARTED) {
            "LifecycleOwner $owner is attempting to register while current state is ${lifecycle.state}. " +
                "LifecycleOwners must call register before they are STARTED."
        }
        val code = codes.getOrPut(key) { nextCode++ }
        val entry = Entry(owner, contract, callback as ActivityResultCallback<Any?>)
        entries[code] = entry
        lifecycle.addObserver(object : A_2 {
            override fun x(value: Any?) {
                if (value == State.STARTED) {
                    entry.pending?.let { entry.pending = null; entry.callback.onActivityResult(it[0]) }
                } else if (value == State.DESTROYED) {
                    lifecycle.removeObserver(this)
                    entries.remove(code)
                    codes.remove(key)
                }
            }
        })
        return c_2(this, key)
    }

    fun launch(key: String, input: Any?) {
        val code = codes[key] ?: error("Attempting to launch an unregistered launcher with key $key and input $input.")
        val contract = entries.getValue(code).contract
        val ready = contract.synchronousResult(activity, input)
        // This stub delivers a synchronous result at once, unlike AndroidX's ComponentActivity
        // registry, which posts it to the main looper.
        if (ready != null) {
            deliver(entries.getValue(code), ready)
            return
        }
        val intent = contract.createIntent(activity, input)
        if (intent.action == F_2.ACTION_REQUEST_PERMISSIONS) {
            activity.requestPermissions(intent.getStringArrayExtra(F_2.EXTRA_PERMISSIONS)!!, code)
        } else {
            activity.startActivityForResult(intent, code)
        }
    }

    /** Hands an answer to the callback registered for the request code; false when none is. */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val entry = entries[requestCode] ?: return false
        deliver(entry, entry.contract.parseResult(resultCode, data))
        return true
    }

    private fun deliver(entry: Entry, result: Any?) {
        if (entry.owner.lifecycle.state >= State.STARTED) entry.callback.onActivityResult(result) else entry.pending = arrayOf(result)
    }
}
