package app.coroutines;

import contexts.ExecContext;
import contexts.ResumeTarget;

import continuation.ContextBoundContinuation;

import support.ResultChecks;

/**
 * Same result handling as ContextContinuation, but bound to the ExecContext given at construction.
 */
public final class ContextualContinuation extends ContextBoundContinuation {

    public ContextualContinuation(
            ResumeTarget completion,
            ExecContext context
    ) {
        super(completion, context);
    }

    @Override
    public final Object handleResult(Object result) {
        ResultChecks.throwIfFailure(result);
        return result;
    }

}
