package app.session;

/**
 * Supplies a long timestamp; the method name gives microseconds as its unit.
 */
public interface TimestampSource {
    public long getTimeMicros();
}
