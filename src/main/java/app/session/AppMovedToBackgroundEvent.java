/*
 * Value-style event recording the time, in milliseconds, at which the app went to the background;
 * equality and hashing depend only on that timestamp.
 */
package app.session;

public final class AppMovedToBackgroundEvent extends AppStateEvent {
    public final long nowMs;

    public AppMovedToBackgroundEvent(long nowMs) {
        super();
        this.nowMs = nowMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppMovedToBackgroundEvent)) {
            return false;
        }
        // Two events are equal exactly when their timestamps match, so events created in the same
        // millisecond compare equal.
        return this.nowMs == ((AppMovedToBackgroundEvent) obj).nowMs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.nowMs);
    }

    @Override
    public final String toString() {
        return StringAppender.appendLongAndChar(new StringBuilder("AppMovedToBackground(nowMs="), this.nowMs, ')');
    }
}
