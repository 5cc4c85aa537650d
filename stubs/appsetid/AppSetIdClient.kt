// Stand-in for Play services' app set ID client (appsetid): keeps the client to retry through.
package appsetid

class AppSetIdClient(val fallbackClient: Any?)
