// Stand-in for AppMetrica's id sync (io.appmetrica.analytics.idsync.impl): records the requests; nothing is sent.
package io.appmetrica.analytics.idsync.impl

import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.Recorder

class D_2

class n_2 : Recorder() {
    companion object {
        fun a(sender: D_2?, owner: n_2?, request: RequestConfig?) = owner!!.record(sender, request)

        fun a(owner: n_2, request: RequestConfig) = owner.record(request)
    }
}
