package app.session;

/**
 * A time range with a start and an end
 */
public final class TimeRange2 {
    public final long start;
    public final long end;

    /**
     * Nothing here requires start to be at most end.
     */
    public TimeRange2(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
