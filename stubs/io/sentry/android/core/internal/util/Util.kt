// Stand-in for Sentry's Android thread checker (io.sentry.android.core.internal.util).
package io.sentry.android.core.internal.util

import android.os.Looper
import io.sentry.IThreadChecker

class f_2 : IThreadChecker {
    override fun c() = Looper.myLooper() == Looper.getMainLooper()

    companion object {
        @JvmField val a = f_2()
    }
}
