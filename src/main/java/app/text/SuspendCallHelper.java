/*
 * Bridges a suspending URL call into a Unit-returning suspend step, so the caller sees only the
 * suspension marker or Unit. It also holds two static slots for an app context and a cached flag.
 */
package app.text;

import app.tasks.SuspendingCaller;
import app.tasks.SwitchCallback;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class SuspendCallHelper {
    public static Context appContext;
    public static Boolean cachedFlag = null;

    /**
     * Returns COROUTINE_SUSPENDED when the call suspends; otherwise any completed result is
     * discarded and Unit.INSTANCE is returned.
     */
    public static final Object sendSuspending(
            SuspendingCaller caller,
            String url,
            ContinuationImpl completion
    ) {
        // A fresh SwitchCallback(1) is built for each call, and the given continuation is resumed
        // if the call suspends.
        Object result = caller.call(url, new SwitchCallback(1), completion);

        // Comparing by identity with the singleton marker is how Kotlin detects suspension, and
        // returning it lets the caller's state machine suspend as well.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }

        return Unit.INSTANCE;
    }

}
