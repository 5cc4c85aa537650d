// Stand-in for datatransport's wall clock (timing).
package timing

class WallClock {
    fun getTime(): Long = System.currentTimeMillis()
}
