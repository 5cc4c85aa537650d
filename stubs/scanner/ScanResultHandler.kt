// Stand-in for the scanner's result callback (scanner): receives the list of barcodes of one frame.
package scanner

fun interface ScanResultHandler {
    fun invoke(value: Any?): Any?
}
