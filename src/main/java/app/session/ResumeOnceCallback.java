/*
 * Callback that resumes a coroutine continuation with the OperationResult it receives. It does so
 * only on the first call among all callbacks sharing its AtomicBoolean.
 */
package app.session;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ResumeOnceCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final AtomicBoolean called;
    public final kotlinx.coroutines.CancellableContinuation continuation;

    public ResumeOnceCallback(AtomicBoolean called, kotlinx.coroutines.CancellableContinuationImpl continuation) {
        super(1);
        this.called = called;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object obj) {
        OperationResult operationResult = (OperationResult) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(operationResult, "result");
        // compareAndSet lets exactly one invocation resume the continuation; later or concurrent
        // calls return Unit without resuming it.
        if (this.called.compareAndSet(false, true)) {
            this.continuation.resumeWith(operationResult);
        }
        return kotlin.Unit.INSTANCE;
    }
}
