// Stand-in for AppMetrica's billing product info (io.appmetrica.analytics.billinginterface.internal).
package io.appmetrica.analytics.billinginterface.internal

class ProductInfo
