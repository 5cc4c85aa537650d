// Stand-in for React Native's merged native-library mapping (com.facebook.react.soloader).
package com.facebook.react.soloader

/** Maps the libraries merged into libreactnative.so to it; others keep their name. */
class OpenSourceMergedSoMapping private constructor() {
    private val merged = setOf("fabricjni", "jsi", "reactnativejni", "turbomodulejsijni", "react_newarchdefaults")

    fun mapLibName(name: String) = if (name in merged) "reactnative" else name

    companion object {
        @JvmField val a = OpenSourceMergedSoMapping()
    }
}
