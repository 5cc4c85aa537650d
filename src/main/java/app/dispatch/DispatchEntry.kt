package app.dispatch

/** An entry of the set a ProxyDispatcher map is built from. */
class DispatchEntry(val value: Any?)

/** The key class every DispatchEntry value is stored under. */
class DispatchKey
