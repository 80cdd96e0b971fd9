/*
 * Measures the delay from the owner's start timestamp to the first time an activity's window gains
 * focus, storing it in the owner's timing record. On that first focus gain it unregisters itself,
 * so later focus changes leave the value unchanged.
 */
package app.session;

import android.app.Activity;
import android.view.ViewTreeObserver;

public final class FocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final Activity activity;
    public final AppStartTracker owner;

    public FocusListener(AppStartTracker appStartTracker, Activity activity) {
        this.owner = appStartTracker;
        this.activity = activity;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean z) {
        if (z) {
            long currentTimeMillis = System.currentTimeMillis() - this.owner.startTimeMillis;
            // Clamps to zero, e.g. if the wall clock moved back since startTimeMillis.
            this.owner.timing.durationMillis = currentTimeMillis > 0 ? currentTimeMillis : 0L;
            this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        }
    }
}
