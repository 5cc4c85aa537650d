// Stand-in for AndroidX Activity (androidx.activity): the component activity with a lifecycle and a result registry.
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import androidx.fragment.app.F_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.r_2
import java.util.concurrent.atomic.AtomicInteger

/** ComponentActivity: its lifecycle follows the callbacks; l is its result registry, k_3 counts launcher keys. */
open class j_2 : Activity(), r_2 {
    override val lifecycle = Lifecycle()
    @JvmField val l = ActivityResultRegistry(this)
    @JvmField val k_3 = AtomicInteger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.moveTo(State.CREATED)
    }

    override fun onStart() {
        super.onStart()
        lifecycle.moveTo(State.STARTED)
    }

    override fun onResume() {
        super.onResume()
        lifecycle.moveTo(State.RESUMED)
    }

    override fun onPause() {
        lifecycle.moveTo(State.STARTED)
        super.onPause()
    }

    override fun onStop() {
        lifecycle.moveTo(State.CREATED)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycle.moveTo(State.DESTROYED)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!l.dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val data = Intent().putExtra(F_2.EXTRA_PERMISSIONS, permissions).putExtra(F_2.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        if (!l.dispatchResult(requestCode, RESULT_OK, data)) super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
