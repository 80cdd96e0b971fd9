/*
 * Measures app start timing for a single process-wide tracker whose clock starts when getInstance
 * is first called. trackActivity runs only for the first activity it sees. It records the activity
 * delay and the cold or warm start type at once, and hooks a focus listener to the window. It also
 * posts updateDuration to the decor view, so the first-frame delay is filled in later on the UI
 * thread. All delays land in the shared StartTiming object and are clamped at zero.
 */
package app.session;

import android.app.Activity;
import android.view.ViewTreeObserver;
import kotlin.jvm.internal.Intrinsics;

public final class AppStartTracker {
    public static final Lock2 lock = new Lock2();
    public static volatile AppStartTracker instance;
    public final StartTiming timing = new StartTiming();
    public long startTimeMillis;
    public boolean coldStart;
    public boolean pendingRecord = true;

    /** The process's one tracker; its start time is when it is first asked for. */
    public static AppStartTracker getInstance() {
        // The instance is created and its start time stamped under the same lock, so no caller can
        // obtain an instance whose startTimeMillis is still the default zero.
        synchronized (lock) {
            if (instance == null) {
                instance = new AppStartTracker();
                instance.startTimeMillis = System.currentTimeMillis();
            }
            return instance;
        }
    }

    /**
     * Stores milliseconds elapsed since startTimeMillis as the first-frame delay, clamping
     * negative values to 0 in case the wall clock moved back; e.g. start 1000 and now 1420 gives
     * 420.
     */
    public static final void updateDuration(AppStartTracker tracker) {
        Intrinsics.checkNotNullParameter(tracker, "");
        long duration = System.currentTimeMillis() - tracker.startTimeMillis;
        if (duration <= 0) {
            duration = 0L;
        }
        tracker.timing.firstFrameDelayMillis = duration;
    }

    public final void trackActivity(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        // pendingRecord starts true and is cleared at the end of this method, so only the first
        // activity passed in is measured and later calls return here.
        if (!pendingRecord) {
            return;
        }

        FocusListener listener = new FocusListener(this, activity);

        // Listen for the window gaining focus
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnWindowFocusChangeListener(listener);

        // check for whether window already has focus or not
        if (activity.getWindow().getDecorView().hasFocus()) {
            listener.onWindowFocusChanged(true);
        }

        // The posted task runs after this method returns, once the view's message queue reaches
        // it, so firstFrameDelayMillis is set later than activityDelayMillis.
        activity.getWindow()
                .getDecorView()
                .post(
                        () -> {
                            updateDuration(this);
                        });

        // Same clamp as updateDuration: start 1000 and now 1350 stores 350, while a clock step
        // back that gives -100 stores 0.
        long duration = System.currentTimeMillis() - startTimeMillis;
        StartTiming timing = this.timing;
        if (duration <= 0) {
            duration = 0L;
        }
        timing.activityDelayMillis = duration;

        String normalizedString;
        // The start type is taken from coldStart as it stands at this call; nothing later in this
        // method changes it.
        if (coldStart) {
            normalizedString = "cold";
        } else {
            normalizedString = "warm";
        }
        Intrinsics.checkNotNullParameter(normalizedString, "<set-?>");
        timing.startType = normalizedString;

        pendingRecord = false;
    }
}
