/*
 * Session event carrying a single duration in milliseconds, with equality and hashing over that
 * duration alone.
 */
package app.session;

public final class FillBlackFrameGap extends SessionEvent {
    public final long durationMs;

    public FillBlackFrameGap(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FillBlackFrameGap)) {
            return false;
        }
        // Two events are equal exactly when their durations match; for example, two 500 ms gaps
        // compare equal.
        return this.durationMs == ((FillBlackFrameGap) obj).durationMs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.durationMs);
    }

    @Override
    public final String toString() {
        return "FillBlackFrameGap(durationMs=" + this.durationMs + ')';
    }
}
