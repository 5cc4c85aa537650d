/*
 * Base for trace listeners that handle a tracing state and carry a mutable trace index.
 */
package app.tracing;

import com.facebook.react.devsupport.inspector.TracingState;

public abstract class TracingHandler implements TraceListener {
    public int traceIndex;

    public abstract void handleTracing(TracingState tracingState);

}
