// Stand-in for the Room pieces that the app's tasks name in their own package (app.tasks): the
// transaction type, a connection over a real SQLite database and the invalidation tracker.
package app.tasks

import android.database.sqlite.SQLiteDatabase
import kotlin.coroutines.Continuation

enum class L_2 { DEFERRED, IMMEDIATE, EXCLUSIVE }

/** A connection; it is also the scope of the transaction blocks it runs. */
class M_2(@JvmField val db: SQLiteDatabase) : F0.h_2 {
    /** Whether a transaction is open on the connection. */
    fun d(continuation: Continuation<*>): Any = db.inTransaction()

    /** Runs [block] with this connection as its scope, in a transaction of [type]. */
    fun a(type: L_2, block: Function2<Any?, Any?, Any?>, continuation: Continuation<*>): Any? {
        if (type == L_2.DEFERRED) db.beginTransactionNonExclusive() else db.beginTransaction()
        try {
            val result = block.invoke(this, continuation)
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }
}

/** The invalidation tracker of [tables], indexed by their table ids in the modification log. */
class Y_2(@JvmField val tables: Array<String>) {
    companion object {
        /** Reads the tables marked changed in the modification log and clears their marks. */
        @JvmStatic
        fun a(tracker: Y_2, scope: F0.h_2, continuation: Continuation<*>): Any? {
            val db = (scope as M_2).db
            val changed = HashSet<String>()
            db.rawQuery("SELECT table_id FROM room_table_modification_log WHERE invalidated = 1", null).use {
                while (it.moveToNext()) changed.add(tracker.tables[it.getInt(0)])
            }
            if (changed.isNotEmpty()) {
                db.execSQL("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1")
            }
            return changed
        }
    }
}
