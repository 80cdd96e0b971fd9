package app.session;

import app.util.ActivityHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Whether the host app has androidx.lifecycle's process lifecycle (ProcessLifecycleOwner) on its class path. */
public final class LifecycleAvailabilityCheck extends Lambda implements Function0 {
    public static final LifecycleAvailabilityCheck instance = new LifecycleAvailabilityCheck();

    public LifecycleAvailabilityCheck() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ActivityHelper.findClass("androidx.lifecycle.ProcessLifecycleOwner") != null;
    }
}
