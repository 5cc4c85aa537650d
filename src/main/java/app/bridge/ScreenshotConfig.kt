/*
 * Holds an enabled flag with locale and theme strings; equality compares all three.
 */
package app.bridge

data class ScreenshotConfig(
    val enabled: Boolean,
    val locale: String,
    val theme: String,
)
