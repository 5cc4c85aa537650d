// Stand-in for Room's connection over an open-helper database (sqlconn).
package sqlconn

import android.database.sqlite.SQLiteDatabase
import sqldriver.SqlConnection

class HelperConnection(val database: SQLiteDatabase) : SqlConnection {
    override fun close() = database.close()
}
