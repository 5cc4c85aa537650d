package app.bridge

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import net.dordevio.totp.QrScannerActivity

class QrScannerLayoutListener(
    val frame: FrameLayout,
    val activity: QrScannerActivity,
    val container: LinearLayout,
    val caption: TextView,
    val preview: View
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
        val frameAreaWidth = frame.width - frame.paddingLeft - frame.paddingRight
        val frameAreaHeight =
            frame.height - frame.paddingTop - frame.paddingBottom - container.height - caption.height -
                activity.toPx(56)
        // The side is the least of 300dp, the width minus 48dp, and the free height. For example,
        // a 320dp-wide tall frame gives 272dp.
        val reviewSize = minOf(activity.toPx(300), frameAreaWidth - activity.toPx(48), frameAreaHeight)
        val minimumSize = activity.toPx(48)
        // The preview never drops below 48dp, even if that exceeds the free height.
        val cameraSize = if (reviewSize >= minimumSize) {
            reviewSize
        } else {
            minimumSize
        }
        val layoutParams = preview.layoutParams as FrameLayout.LayoutParams
        // Centers the preview vertically in the space below the container.
        val normalizedTop = container.height + activity.toPx(12) + frameAreaHeight / 2 - cameraSize / 2
        // Returning early avoids reassigning layoutParams. Reassigning requests a new layout,
        // which would call this listener again.
        if (layoutParams.width == cameraSize && layoutParams.topMargin == normalizedTop) {
            return
        }
        layoutParams.width = cameraSize
        layoutParams.height = cameraSize
        layoutParams.gravity = android.view.Gravity.TOP.or(android.view.Gravity.CENTER_HORIZONTAL.or(0))
        layoutParams.topMargin = normalizedTop
        preview.layoutParams = layoutParams
    }
}
