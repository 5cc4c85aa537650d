// Stand-in for AndroidX Fragment (androidx.fragment.app): the permission contract, dialog fragment and menu provider.
package androidx.fragment.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/** Activity result contract; kind 2 (the only one the app uses) asks for one permission and answers whether it was granted. */
class F_2(val kind: Int) {
    init {
        require(kind == 2) { "Unsupported contract kind $kind" }
    }

    fun createIntent(context: Context, input: Any?): Intent =
        Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, arrayOf(input as String))

    /** true at once when the permission is already granted, otherwise null (ask). */
    fun synchronousResult(context: Context, input: Any?): Any? =
        if (context.checkSelfPermission(input as String) == PackageManager.PERMISSION_GRANTED) true else null

    fun parseResult(resultCode: Int, data: Intent?): Any {
        if (data == null || resultCode != Activity.RESULT_OK) return false
        return data.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)?.firstOrNull() == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS"
        const val EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
    }
}

/** DialogFragment; K0 tells whether it shows as a dialog. */
open class p_2 {
    @JvmField var K0 = false
}

/** Fragment manager side of menu handling: p() tells whether a fragment handled the selected item. */
fun interface FragmentManager {
    fun p(): Boolean
}

/** Menu provider that passes menu selections to its fragment manager. */
class C_2(@JvmField val a: FragmentManager)
