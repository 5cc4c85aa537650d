// Stand-in for AppMetrica's function that may throw (io.appmetrica.analytics.coreapi.internal.backport).
package io.appmetrica.analytics.coreapi.internal.backport

interface FunctionWithThrowable {
    fun apply_3(arg: Any?): Any?
}
