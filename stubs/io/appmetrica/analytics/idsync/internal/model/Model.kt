// Stand-in for AppMetrica's id-sync request config (io.appmetrica.analytics.idsync.internal.model).
package io.appmetrica.analytics.idsync.internal.model

class RequestConfig
