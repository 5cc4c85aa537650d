/*
 * Supplies a continuation whose context is always the empty coroutine context. When resumed, it
 * rethrows a failed result and otherwise passes the value through unchanged.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

/**
 * Continuation that runs with an empty coroutine context instead of inheriting one.
 */
public final class ContextContinuation extends BaseContinuationImpl {

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    public ContextContinuation(Continuation<Object> completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows the exception held in a failed Result, so only a success value
        // reaches the return.
        ResultKt.throwOnFailure(result);
        return result;
    }

}
