// Stand-in for the database connection scope (connection) a transaction block runs in.
package connection

interface ConnectionScope
