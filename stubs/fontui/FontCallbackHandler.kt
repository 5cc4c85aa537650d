// Stand-in for the font request callback handler (fontui).
package fontui

import fonts.FontResult

fun interface FontCallbackHandler {
    fun onTypefaceResult(result: FontResult)
}
