package app.session;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.AppContext;
import app.screenaction.module.ScreenActionModule;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentUtils {

    /**
     * Returns null instead of throwing when the child manager is unavailable, for example when the
     * fragment is not attached. Callers must handle null.
     */
    public static FragmentManager fragmentManagerOf(Fragment fragment) {
        try {
            return fragment.getChildFragmentManager();
        } catch (IllegalStateException e) {
            AnalyticsEventBuilder report = new AnalyticsEventBuilder().event("UXCamFragmentDataBuilder::getChildFragmentManager()");
            report.add("reason", e.getMessage());
            report.send(2);
            return null;
        }
    }

    /**
     * Registers the fragment tag tracker only when both the upload queue and the tracking setting
     * are enabled. Null settings count as disabled.
     */
    public static void attachFragment(FragmentActivity activity) {
        // The locator is created lazily on first use from the app context and the screen action
        // module.
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(),
                    ScreenActionModule.Companion.getInstance());
        }
        ServiceLocator settingsLocator = ServiceLocator.instance;
        Intrinsics.checkNotNull(settingsLocator);
        BooleanFlag settings = settingsLocator.getFragmentTracking();
        boolean enabled = settings != null ? settings.value : false;
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(),
                    ScreenActionModule.Companion.getInstance());
        }
        ServiceLocator queueLocator = ServiceLocator.instance;
        Intrinsics.checkNotNull(queueLocator);
        if (queueLocator.getScreenTagManager().enabled && enabled) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(),
                        ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator trackerLocator = ServiceLocator.instance;
            Intrinsics.checkNotNull(trackerLocator);
            // Created once and reused, so every activity registers the same tracker instance.
            if (trackerLocator.logSink == null) {
                trackerLocator.logSink = new FragmentTagTracker(trackerLocator.getConfigRepository());
            }
            FragmentTagTracker tracker = trackerLocator.logSink;
            Intrinsics.checkNotNull(tracker);
            // Passing true makes the callbacks fire for nested child fragments as well.
            fragmentManager.registerFragmentLifecycleCallbacks(tracker, true);
        }
    }
}
