package app.state;

import T8.g_2;

import m9.e0_2;

public interface ContinuationHandle {
    g_2 getContext();

    void cancel(e0_2 handler);

    /**
     * The result is passed as a plain Object, so any type fits.
     */
    void resume(Object result);
}
