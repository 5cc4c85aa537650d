// Stand-in for ML Kit vision internals (vision): barcode values, logging, checks and client options.
package vision

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import java.util.concurrent.Executor

/** What a decoded barcode carries. */
class BarcodeData(
    val rawValue: String,
    val cornerPoints: Array<Point>?,
    val format: Int,
    val valueType: Int,
)

/** Read-only view of one detected barcode. */
interface EventSource {
    fun getBounds(): Rect?

    fun getRawValue(): String

    fun getFormat(): Int

    fun getValueType(): Int

    fun getCornerPoints(): Array<Point>?
}

enum class ClientType { TYPE_THICK, TYPE_THIN }

/** Options of the detector that a log event reports. */
class DetectorOptions(val formats: Int)

class OptionsWrapper(val builder: options.OptionsBuilder)

object Checks {
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}

object LogUtil {
    @JvmStatic
    fun debug(tag: String, format: String, arg: Any?) {
        Log.d("TransportRuntime.$tag", String.format(format, arg))
    }
}

object MainExecutors {
    @JvmStatic
    fun forContext(context: Context): Executor = context.mainExecutor
}
