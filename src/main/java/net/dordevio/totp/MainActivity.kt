package net.dordevio.totp

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.facebook.react.runtime.ReactHostImpl

/** The launcher: shows the React host's view and hands it the activity's results. */
class MainActivity : Activity() {

    private val host: ReactHostImpl
        get() = (application as MainApplication).reactHost.value as ReactHostImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchIntent = intent
        setContentView(host.createRootView(this))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        launchIntent = intent
    }

    override fun onResume() {
        super.onResume()
        host.onHostResume(this)
    }

    override fun onDestroy() {
        host.onHostDestroy(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        host.onActivityResult(this, requestCode, resultCode, data)
    }

    companion object {
        /** The intent the activity was launched with, or the newest one it was given. */
        var launchIntent: Intent? = null
    }
}
