// Stand-in for Room's framework SQLite open helper (sqlhelper): opens a real SQLite database.
package sqlhelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** A null name opens an in-memory database. */
open class OpenHelper(context: Context?, name: String?, version: Int = 1) : SQLiteOpenHelper(context, name, null, version) {
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun requireDatabase(): SQLiteDatabase = writableDatabase
}
