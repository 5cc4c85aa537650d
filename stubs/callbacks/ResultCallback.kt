// Stand-in for a bitmap result callback (callbacks.ResultCallback); callbacks.ActivityCallback is the app's own.
package callbacks

interface ResultCallback {
    fun consumeBitmap(value: Any?)
}
