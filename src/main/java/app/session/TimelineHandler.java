package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.uxcam.datamodel.ScreenVisit;

import app.util.ActivityHelper;

/**
 * Files the screens the coordinator tags on the session's timeline (EventBuffer): each becomes a
 * ScreenVisit that the gestures made on it are added to, and its name becomes the current screen
 * name (ScreenTagManager) gestures are tagged with.
 */
public final class TimelineHandler implements Disposable {
    /** The timeline's events (trackedEvents): those logged before the first screen get its name. */
    public final EventBuffer eventStore;
    /** The timeline's screens (events). */
    public final EventBuffer screenRepository;
    public final ScreenTagManager screenTracker;
    public ScreenSetupListener screenSetupListener;

    public TimelineHandler(EventBuffer timeline, ScreenTagManager screenTracker) {
        this.eventStore = timeline;
        this.screenRepository = timeline;
        this.screenTracker = screenTracker;
    }

    public void setCurrentScreen(String name) {
        screenTracker.setCurrentScreen(name);
    }

    public void initialize(Context context) {
        ActivityHelper.init(context);
    }

    /**
     * Adds the current screen to the timeline. screenStartTime is where the screen's time counts
     * from on the SystemClock.elapsedRealtime clock: now less the tag request's offset into the
     * session (the coordinator's), so the visit's time is that offset in seconds; a session start
     * time given by a screen listener takes its place. Never negative.
     */
    public void addScreen(long screenStartTime, TimelineScreen screen, Long sessionStartTime) {
        long sinceStartMs = SystemClock.elapsedRealtime() - (sessionStartTime != null ? sessionStartTime : screenStartTime);
        String name = screenTracker.screenName != null ? screenTracker.screenName : screen.name;
        screenRepository.events.add(new ScreenVisit(name, Math.max(sinceStartMs, 0L) / 1000f, screen.isManual, screen.isFragment));
    }

    /** The coordinator hands over the tagged screen's activity; the timeline keeps nothing of it. */
    public void attachActivity(Activity activity) {
    }
}
