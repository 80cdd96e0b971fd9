/*
 * Carries a single flag marking whether a screenshot capture is pending, as a session event
 * compared and hashed on that flag alone.
 */
package app.session;

/**
 * Sets whether a screenshot capture is pending.
 */
public final class SetScreenshotWaiting extends SessionEvent {
    public final boolean waiting;

    public SetScreenshotWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SetScreenshotWaiting)) return false;
        SetScreenshotWaiting e = (SetScreenshotWaiting) other;
        return this.waiting == e.waiting;
    }

    @Override
    public int hashCode() {
        // Equal flags give equal hashes, matching equals, and only two hash values are possible.
        return Boolean.hashCode(waiting);
    }

    @Override
    public String toString() {
        return "SetScreenshotWaiting(waiting=" + waiting + ")";
    }
}
