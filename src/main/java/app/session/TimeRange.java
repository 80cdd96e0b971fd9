/*
 * Time span whose start is fixed at construction and whose end can be changed later.
 */
package app.session;

public final class TimeRange {

    public final long startTime;
    public long endTime;

    public TimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
