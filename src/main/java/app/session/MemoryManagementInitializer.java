/*
 * Runs the one-time memory management setup as a no-argument callback, shared through a single
 * instance. Under a lock on SdkState.instance it checks SdkState.enabled twice. Only when the
 * unified_memory_management flag is on does it pick a memory pressure listener, register a
 * PoolMemoryHandler for the occlusion tracker, mark the SDK state enabled and log an analytics
 * event. An exception during that setup is reported to analytics as an error rather than thrown.
 */
package app.session;

import android.app.Application;
import android.content.Context;
import app.util.ActivityHelper;
import app.occlusion.OcclusionTracker;
import app.registry.ComponentRegistry;
import java.util.HashMap;

public final class MemoryManagementInitializer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final MemoryManagementInitializer INSTANCE = new MemoryManagementInitializer();

    public MemoryManagementInitializer() {
        super(0);
    }

    @Override
    public final Object invoke() {
        Context applicationContext = ActivityHelper.getApplicationContext();
        ComponentRegistry registry = ComponentRegistry.instance.get();
        // Fails on a null application context before any state is checked.
        kotlin.jvm.internal.Intrinsics.checkNotNull(applicationContext);
        // The tracker is fetched on every call, even after setup has already been done.
        OcclusionTracker tracker = registry.getOcclusionTracker(applicationContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(applicationContext, "context");
        // The unlocked check lets later calls skip the lock. The second check under the lock stops
        // two threads from both running the setup.
        if (!SdkState.enabled) {
            synchronized (SdkState.instance) {
                if (!SdkState.enabled) {
                    // With the flag off, enabled stays false, so each later call takes the lock
                    // and checks the flag again.
                    if (FeatureFlags.isEnabled("unified_memory_management")) {
                        try {
                            Context applicationContext2 = applicationContext.getApplicationContext();
                            Application application = null;
                            if (applicationContext2 instanceof Application) {
                                application = (Application) applicationContext2;
                            }
                            MemoryPressureListener memoryPressureListener = null;
                            // An Application context uses the listener from AppCallbacksRegistry.
                            // Any other context falls back to a shared listener, created here on
                            // first need while the same lock is held.
                            if (application != null) {
                                memoryPressureListener = AppCallbacksRegistry.getInstance(application);
                            } else {
                                memoryPressureListener = MemoryPressureListener.instance;
                                if (memoryPressureListener == null) {
                                    memoryPressureListener = new MemoryPressureListener();
                                    MemoryPressureListener.instance = memoryPressureListener;
                                }
                            }
                            if (tracker != null) {
                                PoolMemoryHandler component = new PoolMemoryHandler(tracker);
                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(component, "component");
                                memoryPressureListener.pools.addIfAbsent(component);
                            }
                            // Set only after the listener and handler steps succeed. An exception
                            // before this point leaves it false, so the next call retries the
                            // setup.
                            SdkState.enabled = true;
                            HashMap map = new HashMap();
                            // Both the success and the error branch log under the event name "[
                            // DataFlowFeatureFacade ]".
                            String event = "[ #event# ]".replace("#event#", "DataFlowFeatureFacade");
                            map.put("site_of_error", "DataFlowFeatureFacade");
                            map.put("reason", "Memory management initialized");
                            Analytics.logEvent(event, map);
                        } catch (Exception exception) {
                            String message = "Failed to initialize memory management: " + exception.getMessage();
                            HashMap map2 = new HashMap();
                            String event = "[ #event# ]".replace("#event#", "DataFlowFeatureFacade");
                            map2.put("site_of_error", "DataFlowFeatureFacade");
                            map2.put("reason", message);
                            Analytics.logError(event, map2);
                        }
                    }
                    kotlin.Unit unit = kotlin.Unit.INSTANCE;
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
