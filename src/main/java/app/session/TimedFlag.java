package app.session;

/**
 * Mutable pair of an active flag and a duration, both starting cleared.
 */
public final class TimedFlag {
    public boolean active = false;
    public long durationMillis = 0L;
}
