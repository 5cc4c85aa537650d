package app.coroutines;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Same result handling as ContextContinuation, but bound to the CoroutineContext given at
 * construction.
 */
public final class ContextualContinuation extends ContinuationImpl {

    public ContextualContinuation(
            Continuation<Object> completion,
            CoroutineContext context
    ) {
        super(completion, context);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

}
