package app.session;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The gesture side of the activity in front: it owns the GestureDetector and ScaleGestureDetector
 * built for that activity, both wired to the locator's GestureTracker, and feeds them the touches
 * the window callback (WindowCallbackWrapper) or a popup's touch interceptor (TouchListener) sees.
 */
public final class ActivityData {
    /** The activity data whose detectors get the touches; the last one that gained focus. */
    private static volatile ActivityData current;

    public GestureDetector tapDetector;
    public ScaleGestureDetector scaleDetector;

    /**
     * Gaining focus builds the detectors for the activity (on its thread, the main thread) and
     * makes this the activity data that gets touches. Losing it ends the gestures in progress:
     * the open scroll is closed and a tap run long enough is reported as a rage tap.
     */
    public void setFocus(Activity activity, boolean focused) {
        GestureTracker tracker = SingletonAccessor.getInstance().getGestureTracker();
        if (focused) {
            // The tracker is also an OnDoubleTapListener, so the detector reports double taps.
            tapDetector = new GestureDetector(activity, tracker);
            scaleDetector = new ScaleGestureDetector(activity, tracker);
            current = this;
        } else if (current == this) {
            tracker.resetState();
        }
    }

    /** Hands one touch to the detectors of the activity in front; without one the touch is ignored. */
    public static void handleTouch(MotionEvent event) {
        ActivityData data = current;
        if (data == null || data.tapDetector == null || data.scaleDetector == null) {
            return;
        }
        data.scaleDetector.onTouchEvent(event);
        data.tapDetector.onTouchEvent(event);
    }
}
