package app.session;

/** How the app's start went: the time to the first activity, its first frame and its first window focus, and cold or warm. */
public final class StartTiming {
    public long activityDelayMillis;
    public long firstFrameDelayMillis;
    public long durationMillis;
    public String startType;
}
