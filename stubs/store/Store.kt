// Stand-in for datatransport's SQLite event store (store) and Fresco's buffered disk-cache writer.
package store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import clocks.UptimeClock
import sqlhelper.OpenHelper
import timing.WallClock

/** Creates the "events" table that the store keeps its events in. */
class SchemaHelper(context: Context?, name: String?) : OpenHelper(context, name) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL, " +
                "timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB)",
        )
    }
}

class StoreConfig(val cleanUpAgeMs: Long) {
    companion object {
        /** Events are kept for seven days. */
        @JvmField
        val DEFAULT = StoreConfig(7L * 24 * 60 * 60 * 1000)
    }
}

class EventStore(
    val wallClock: WallClock,
    val uptimeClock: UptimeClock,
    val config: StoreConfig,
    private val schema: SchemaHelper?,
) {
    fun getDatabase(): SQLiteDatabase = checkNotNull(schema) { "No schema helper to open the database" }.writableDatabase
}

/** Writes cache entries into its map; the caller tells the observer once a write is over. */
class CacheWriter(val observer: WriteObserver) {
    val entries = HashMap<Any?, Any?>()

    fun write(key: Any?, handle: Any?) {
        synchronized(entries) { entries[key] = handle }
    }

    fun interface WriteObserver {
        fun onWritten(key: Any?, handle: Any?)
    }
}
