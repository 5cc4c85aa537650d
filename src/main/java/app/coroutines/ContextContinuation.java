package app.coroutines;

import contexts.EmptyExecContext;
import contexts.ExecContext;
import contexts.ResumeTarget;

import continuation.BaseContinuation;

import support.ResultChecks;

/**
 * Continuation that runs with an empty execution context instead of inheriting one.
 */
public final class ContextContinuation extends BaseContinuation {

    @Override
    public final ExecContext getContext() {
        return EmptyExecContext.INSTANCE;
    }

    public ContextContinuation(ResumeTarget completion) {
        super(completion);
    }

    /**
     * Rethrows a failure result; a success value passes through unchanged.
     */
    @Override
    public final Object handleResult(Object result) {
        ResultChecks.throwIfFailure(result);
        return result;
    }

}
