package app.session;

/**
 * Base type for session start triggers.
 */
public abstract class SessionEvent2 {
    /** The trigger's name, for log lines. */
    public String trigger() {
        return getClass().getSimpleName();
    }
}
