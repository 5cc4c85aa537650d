// Stand-in for ML Kit's option classes (options): scanner formats and the log event's options builder.
package options

import vision.DetectorOptions

/** Barcode formats to look for, as ML Kit format bits (256 = QR code, 0 = all formats). */
data class ScannerOptions(val formats: Int)

class OptionsBuilder(val kind: Int, val flag: Boolean) {
    var detectorOptions: DetectorOptions? = null
}
