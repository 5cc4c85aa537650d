// Stand-in for AppMetrica's last-known-location reader (io.appmetrica.analytics.location.impl).
package io.appmetrica.analytics.location.impl

import android.location.Location
import android.location.LocationManager
import io.appmetrica.analytics.impl.Recorder

class u_2(@JvmField val provider: String) : Recorder() {
    companion object {
        /** The provider's last known location, or null without one or without permission. */
        fun a(target: u_2, manager: LocationManager): Location? {
            val location = try {
                manager.getLastKnownLocation(target.provider)
            } catch (e: SecurityException) {
                null
            }
            target.record(location)
            return location
        }
    }
}
