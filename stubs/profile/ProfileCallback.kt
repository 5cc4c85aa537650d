// Stand-in for the profile installer's diagnostics callback (profile).
package profile

interface ProfileCallback {
    fun logCompressedProfile()

    fun onInstallResult(code: Int, data: Any?)
}
