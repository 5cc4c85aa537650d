// Stand-in for Sentry's gesture tracking (io.sentry.android.core.internal.gestures): only what this app reads.
package io.sentry.android.core.internal.gestures

import io.sentry.n0_2

class g {
    @JvmField var e: n0_2? = null
}
