// Stand-in for Sentry's replay view hierarchy (io.sentry.android.replay.viewhierarchy).
package io.sentry.android.replay.viewhierarchy

import android.view.View

/** A view's node with its children. */
class h_2(@JvmField val view: View?) {
    @JvmField val children = ArrayList<h_2>()
}
