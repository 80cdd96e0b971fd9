package app.session;

import android.app.Activity;

/**
 * Listener of the session's screen changes, registered through SessionComponents: told before a
 * screen changes and after it is tagged, and asked when its session started.
 */
public interface ScreenListener {
    void onScreenWillChange(String previousScreen, String nextScreen);

    void onScreenTagged(TimelineScreen screen, Activity activity);

    Session getSession();

    /** The listener's session: its start, in SystemClock.elapsedRealtime milliseconds. */
    final class Session {
        public final long startTime;

        public Session(long startTime) {
            this.startTime = startTime;
        }
    }
}
