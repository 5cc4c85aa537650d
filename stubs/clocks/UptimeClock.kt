// Stand-in for datatransport's uptime clock (clocks).
package clocks

import android.os.SystemClock

class UptimeClock {
    fun getTime(): Long = SystemClock.elapsedRealtime()
}
