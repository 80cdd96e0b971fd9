package app.session;

/** The app came to the foreground at nowMs. */
public final class AppMovedToForegroundEvent extends AppStateEvent {
    public final long nowMs;

    public AppMovedToForegroundEvent(long nowMs) {
        super();
        this.nowMs = nowMs;
    }

    @Override
    public final String toString() {
        return StringAppender.appendLongAndChar(new StringBuilder("AppMovedToForeground(nowMs="), this.nowMs, ')');
    }
}
