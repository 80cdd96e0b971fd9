package app.session;

/** What asked for a screen tag. */
public enum TagSource {
    /** The activity resumed (ActivityLifecycleTracker). */
    LIFECYCLE,
    /** The activity's window gained focus with a name still waiting for it. */
    WINDOW_FOCUS,
    /** The session started with an activity already on screen. */
    SERVICE_HANDLER,
    /** The app named the screen through the public API. */
    PUBLIC_API,
    /** A fragment resumed. */
    FRAGMENT_RESUMED
}
