/*
 * Bundles a version name, a numeric version code and a package name as one immutable value.
 */
package app.bridge

data class AppInfo(
    val versionName: String,
    val versionCode: Long,
    val packageName: String,
)
