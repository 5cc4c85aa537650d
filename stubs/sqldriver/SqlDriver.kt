// Stand-in for Room's SQLite driver API (sqldriver).
package sqldriver

interface SqlDriver {
    fun openDatabase(fileName: String): SqlConnection
}

/** An open connection; closing it closes the database. */
interface SqlConnection : AutoCloseable
