/*
 * Keeps the square scan frame sized and centred in the space between the header and the cancel
 * button whenever the root's layout changes. The sizes come from the current dimensions of the
 * root, header and button, plus fixed amounts converted with the activity's toPx. Layout params
 * are written only when the result differs. Assigning them requests a new layout, which calls this
 * listener again, and an unchanged result ends that cycle.
 */
package app.bridge

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import net.dordevio.totp.QrScannerActivity

class QrScannerLayoutListener(
    val root: FrameLayout,
    val activity: QrScannerActivity,
    val header: LinearLayout,
    val cancelButton: TextView,
    val frame: View
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        val freeWidth = root.width - root.paddingLeft - root.paddingRight
        val freeHeight =
            root.height - root.paddingTop - root.paddingBottom - header.height - cancelButton.height -
                activity.toPx(56)
        // Example: if toPx multiplies by 3, an unpadded root 1080 pixels wide gives min(900, 936,
        // freeHeight), so a free height of 1500 yields 900.
        val fittedSize = minOf(activity.toPx(300), freeWidth - activity.toPx(48), freeHeight)
        val minimumSize = activity.toPx(48)
        // The frame never drops below 48dp, even if that exceeds the free height.
        val frameSize = if (fittedSize >= minimumSize) {
            fittedSize
        } else {
            minimumSize
        }
        val layoutParams = frame.layoutParams as FrameLayout.LayoutParams
        // Centers the frame vertically in the space below the header.
        val frameTop = header.height + activity.toPx(12) + freeHeight / 2 - frameSize / 2
        // Height is not compared because it is always set equal to the width.
        if (layoutParams.width == frameSize && layoutParams.topMargin == frameTop) {
            return
        }
        layoutParams.width = frameSize
        layoutParams.height = frameSize
        layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        layoutParams.topMargin = frameTop
        frame.layoutParams = layoutParams
    }
}
