// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): a camera frame and its rotation.
package com.google.mlkit.vision.common

import android.graphics.PixelFormat
import android.media.Image

class InputImage private constructor(private val image: Image, val rotationDegrees: Int) {
    val width: Int get() = image.width
    val height: Int get() = image.height

    /** The frame as ARGB pixels: RGBA_8888 planes as they are, any YUV frame from its Y (luma) plane. */
    fun argbPixels(): IntArray {
        val plane = image.planes[0]
        val buffer = plane.buffer
        val rowStride = plane.rowStride
        val pixelStride = plane.pixelStride
        val rgba = image.format == PixelFormat.RGBA_8888
        val w = width
        val h = height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val at = y * rowStride + x * pixelStride
                val rgb =
                    if (rgba) {
                        (buffer.get(at).toInt() and 0xFF shl 16) or
                            (buffer.get(at + 1).toInt() and 0xFF shl 8) or (buffer.get(at + 2).toInt() and 0xFF)
                    } else {
                        (buffer.get(at).toInt() and 0xFF) * 0x010101
                    }
                pixels[y * w + x] = rgb or (0xFF shl 24)
            }
        }
        return pixels
    }

    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage = InputImage(image, rotationDegrees)
    }
}
