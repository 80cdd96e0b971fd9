/*
 * Hands a pending marker to the process-wide ProcessLifecycleInit instance, which does the
 * registration.
 */
package com.uxcam.start;

import app.session.PendingMarker;
import app.session.ProcessLifecycleInit;

public final class ProcessLifecycleInitializer {

    public static final ProcessLifecycleInit observer = ProcessLifecycleInit.INSTANCE;

    public static final void registerObserver(PendingMarker pendingMarker) {
        observer.getClass();

        observer.registerObserver(pendingMarker);
    }
}
