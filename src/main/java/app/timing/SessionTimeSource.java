package app.timing;

/** A clock of the session's active time. */
public interface SessionTimeSource {
    boolean isClockRunning();

    /** Active seconds since the session started; 0 while the clock is stopped. */
    float elapsedSeconds();
}
