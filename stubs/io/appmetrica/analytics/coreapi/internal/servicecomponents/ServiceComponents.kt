// Stand-in for AppMetrica's activation barrier callback (io.appmetrica.analytics.coreapi.internal.servicecomponents).
package io.appmetrica.analytics.coreapi.internal.servicecomponents

interface ActivationBarrierCallback {
    fun onWaitFinished()
}
