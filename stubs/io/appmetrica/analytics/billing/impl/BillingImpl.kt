// Stand-in for AppMetrica's billing monitor (io.appmetrica.analytics.billing.impl): records the products it gets.
package io.appmetrica.analytics.billing.impl

import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.impl.Recorder

class j_2 : Recorder() {
    companion object {
        fun a(target: j_2, product: ProductInfo) = target.record(product)
    }
}
