// Stand-in for ML Kit's barcode scanning module (barcode): a ZXing-backed detector, its pool and executor.
package barcode

import app.dispatch.ProxyDispatcher
import android.graphics.Point
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors
import options.ScannerOptions
import provider.ValueProvider
import vision.BarcodeData
import vision.EventSource

/** Decodes the barcodes of one picture with ZXing, limited to the formats in the options. */
class Detector(options: ScannerOptions) {
    private val hints: Map<DecodeHintType, Any>

    init {
        // Bit i of the ML Kit format mask stands for FORMATS[i]; 0 means every format.
        val wanted = FORMATS.filterIndexed { i, _ -> options.formats == 0 || options.formats and (1 shl i) != 0 }
        hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to wanted, DecodeHintType.TRY_HARDER to true)
    }

    /** Returns the barcodes found, or an empty list when the picture holds none. */
    fun detect(image: InputImage): List<EventSource> {
        val source = RGBLuminanceSource(image.width, image.height, image.argbPixels())
        val result =
            try {
                MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints)
            } catch (e: ReaderException) {
                return emptyList()
            }
        val text = result.text
        val corners = result.resultPoints?.filterNotNull()?.map { Point(it.x.toInt(), it.y.toInt()) }?.toTypedArray()
        val valueType = if (text.startsWith("http://") || text.startsWith("https://")) TYPE_URL else TYPE_TEXT
        val data = BarcodeData(text, corners, 1 shl FORMATS.indexOf(result.barcodeFormat), valueType)
        return listOf(ProxyDispatcher(BARCODE_KIND, data))
    }

    companion object {
        private const val TYPE_TEXT = 7
        private const val TYPE_URL = 8

        // Kind with no special branch in ProxyDispatcher: it serves as the barcode's EventSource.
        private const val BARCODE_KIND = 14

        private val FORMATS =
            listOf(
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
                BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
                BarcodeFormat.AZTEC,
            )
    }
}

/** One detector per distinct set of options. */
class DetectorPool {
    private val detectors = HashMap<ScannerOptions, Detector>()

    fun get(options: ScannerOptions): Detector = synchronized(detectors) { detectors.getOrPut(options) { Detector(options) } }
}

class ScannerExecutors {
    private val executor =
        Executors.newSingleThreadExecutor { r -> Thread(r, "mlkit-barcode").apply { isDaemon = true } }

    @JvmField val provider = ValueProvider { executor }
}

class ScannerComponents {
    @JvmField val detectors = DetectorPool()

    @JvmField val executors = ScannerExecutors()
}

object ScannerModule {
    /** The decoder ships inside the app (ZXing on the class path), as the bundled module does. */
    @JvmStatic
    fun isBundled(): Boolean = runCatching { Class.forName("com.google.zxing.MultiFormatReader") }.isSuccess
}
