package app.session;

import c9.l_2;
import m9.N_2;
import m9.y0_2;

public final class LifecycleController {

    public final LifecycleManager lifecycleManager;

    public y0_2 job;

    public boolean started;

    public LifecycleController(LifecycleManager lifecycleManager, N_2 scope) {
        l_2.e(lifecycleManager, "lifecycleManager");
        l_2.e(scope, "scope");
        this.lifecycleManager = lifecycleManager;
        // started begins from the global Flags.enabled value; job is not assigned here and stays
        // null until set.
        this.started = Flags.enabled;
    }
}
