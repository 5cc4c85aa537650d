// Stand-in for Sentry's replay screenshot recorder (io.sentry.android.replay.screenshot).
package io.sentry.android.replay.screenshot

import android.view.View
import android.view.ViewGroup
import io.sentry.android.replay.viewhierarchy.h_2

class g {
    /** Adds the view and its descendants under the parent node. */
    fun d(view: View?, parent: h_2?) {
        if (view == null || parent == null) return
        val node = h_2(view)
        parent.children.add(node)
        if (view is ViewGroup) for (i in 0 until view.childCount) d(view.getChildAt(i), node)
    }
}
