/*
 * Immutable record that pairs a list of rects with integer scroll offsets and a millisecond
 * timestamp, with getters for all four fields and value equality.
 */
package app.occlusion;

import java.util.List;

public final class TimedRectSample {
    /**
     * Kept by reference, so later edits to the list alter equality and hashing.
     */
    private final List rects;
    private final int scrollX;
    private final int scrollY;
    private final long timestampMs;

    public TimedRectSample(List rects, int scrollX, int scrollY, long timestampMs) {
        c9.l_2.e(rects, "rects");
        this.rects = rects;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.timestampMs = timestampMs;
    }

    public final List getRects() {
        return this.rects;
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    public final long getTimestampMs() {
        return this.timestampMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimedRectSample)) {
            return false;
        }
        TimedRectSample timedRectSample = (TimedRectSample) obj;
        return c9.l_2.a(this.rects, timedRectSample.rects) && this.scrollX == timedRectSample.scrollX && this.scrollY == timedRectSample.scrollY && this.timestampMs == timedRectSample.timestampMs;
    }

    @Override
    public final int hashCode() {
        // Folds the rect list, scrollX and scrollY through HashCombiner with multiplier 31, then
        // adds the timestamp's Long hash unmultiplied, covering the four fields that equals
        // compares.
        return Long.hashCode(this.timestampMs) + HashCombiner.combine(this.scrollY, HashCombiner.combine(this.scrollX, this.rects.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return "TimedRectSample(rects=" + this.rects + ", scrollX=" + this.scrollX + ", scrollY=" + this.scrollY + ", timestampMs=" + this.timestampMs + ")";
    }
}
