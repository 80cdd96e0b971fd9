package app.session;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands a single OperationResult to the stored continuation, resuming it at most once even if
 * invoked repeatedly.
 */
public final class ResumeOnceCallback extends c9.m_2 implements b9.l_2 {
    public final AtomicBoolean called;
    public final m9.n_2 continuation;

    public ResumeOnceCallback(AtomicBoolean called, m9.p_2 continuation) {
        super(1);
        this.called = called;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object obj) {
        OperationResult operationResult = (OperationResult) obj;
        c9.l_2.e(operationResult, "result");
        // The flag is passed in, so callers can share it; only the first invocation to flip it
        // resumes, and later results are dropped.
        if (this.called.compareAndSet(false, true)) {
            this.continuation.resumeWith(O8.o_2.b(operationResult));
        }
        return O8.x_2.a;
    }
}
