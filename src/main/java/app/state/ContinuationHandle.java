package app.state;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.DisposableHandle;

public interface ContinuationHandle {
    CoroutineContext getContext();

    void cancel(DisposableHandle handler);

    /**
     * The result is passed as a plain Object, so any type fits.
     */
    void resume(Object result);
}
