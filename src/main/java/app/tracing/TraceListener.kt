package app.tracing

/** A listener of the inspector's tracing, as TracingHandler subclasses are. */
interface TraceListener
