// Stand-in for AppMetrica's public configs (io.appmetrica.analytics); nothing is sent anywhere.
package io.appmetrica.analytics

class AppMetricaConfig

class AppMetricaLibraryAdapterConfig
