// Stand-in for AppMetrica's plugin error details (io.appmetrica.analytics.plugins).
package io.appmetrica.analytics.plugins

class PluginErrorDetails
