package app.text;

import app.coroutines.CoroutineState;
import app.tasks.SuspendingCaller;
import app.tasks.SwitchCallback;

import android.content.Context;

import continuation.ContextBoundContinuation;

import lang.NoResult;

public abstract class SuspendCallHelper {
    public static Context appContext;
    public static Boolean cachedFlag = null;

    /**
     * Returns COROUTINE_SUSPENDED when the call suspends; otherwise any completed result is
     * discarded and NoResult.INSTANCE is returned.
     */
    public static final Object sendSuspending(
            SuspendingCaller caller,
            String url,
            ContextBoundContinuation completion
    ) {
        Object result = caller.call(url, new SwitchCallback(1), completion);

        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            return result;
        }

        return NoResult.INSTANCE;
    }

}
