/*
 * Holds a non-null LifecycleManager, a job that starts empty and a started flag taken from
 * Flags.enabled at construction.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class LifecycleController {

    public final LifecycleManager lifecycleManager;

    public Job job;

    public boolean started;

    public LifecycleController(LifecycleManager lifecycleManager, CoroutineScope scope) {
        Intrinsics.checkNotNullParameter(lifecycleManager, "lifecycleManager");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.lifecycleManager = lifecycleManager;
        // The value is copied once, so later changes to Flags.enabled do not update this flag.
        this.started = Flags.enabled;
    }
}
