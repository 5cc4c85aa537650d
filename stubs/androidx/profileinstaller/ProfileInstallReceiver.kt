// Stand-in for AndroidX ProfileInstaller's receiver (androidx.profileinstaller): answers install requests with a result code.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.io.IOException

/** An install request finds no baseline profile in the assets (6), or one this runtime cannot install (3). */
class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != "androidx.profileinstaller.action.INSTALL_PROFILE") return
        val found = try {
            context.assets.open("dexopt/baseline.prof").close()
            true
        } catch (e: IOException) {
            false
        }
        setResultCode(if (found) 3 else 6)
    }
}
