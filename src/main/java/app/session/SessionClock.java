/*
 * Measures a session's active time from volatile fields that this class only reads. elapsedMillis
 * takes wall-clock time since startMs, minus completed pauses (pausedTotal) and any pause still
 * running since pausedSince. It never goes below zero and returns 0 while not running.
 * elapsedMillisAt applies the same pause subtraction to a nanosecond offset from lastTimestamp,
 * and falls back to elapsedMillis when no such base is set.
 */
package app.session;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class SessionClock {

    @NonNull
    public final Function0 realtimeProvider;
    @NonNull
    public final Function0 monotonicProvider;
    public volatile long startMs;
    public volatile long pausedSince;
    public volatile long pausedTotal;
    public volatile boolean running;
    public volatile long lastTimestamp;

    public SessionClock() {
        RealtimeMillisSupplier realtimeProvider = RealtimeMillisSupplier.INSTANCE;
        ElapsedRealtimeNanosSupplier monotonicProvider = ElapsedRealtimeNanosSupplier.INSTANCE;
        Intrinsics.checkNotNullParameter(realtimeProvider, "realtimeProvider");
        Intrinsics.checkNotNullParameter(monotonicProvider, "monotonicProvider");
        this.realtimeProvider = realtimeProvider;
        this.monotonicProvider = monotonicProvider;
    }


    //current elapsed time
    public final long elapsedMillis() {
        final long currentStartMs = startMs;
        if (!running) {
            return 0L;
        }
        final long nowMs = ((Number) realtimeProvider.invoke()).longValue();
        long activeMs = nowMs - currentStartMs;
        // A positive pausedSince means a pause is in progress. Its length so far is subtracted,
        // clamped to 0 if the clock reads earlier.
        if (pausedSince > 0L) {
            activeMs -= RangesKt.coerceAtLeast(nowMs - pausedSince, 0L);
        }
        // Example: start 1000, now 11000, paused since 9000 and pausedTotal 2000 gives 10000 -
        // 2000 - 2000 = 6000.
        activeMs -= pausedTotal;
        return RangesKt.coerceAtLeast(activeMs, 0L);
    }
    //get relative time
    public final long elapsedMillisAt(long relativeMillis) {
        final long currentStartMs = lastTimestamp;
        // A zero lastTimestamp means no nanosecond base has been set yet.
        if (!running || currentStartMs == 0L) {
            return elapsedMillis();
        }
        // The argument is divided by 1,000,000, so it is treated as nanoseconds on lastTimestamp's
        // scale. Example: 5,000,000,000 after the base becomes 5000 ms.
        final long activeMs = (relativeMillis - currentStartMs) / 1_000_000L;
        final long nowMs = ((Number) realtimeProvider.invoke()).longValue();

        long totalPausedTime = 0L;
        if (pausedSince > 0L) {
            // The running pause is measured against the wall clock now, not at the given
            // timestamp.
            totalPausedTime = RangesKt.coerceAtLeast(nowMs - pausedSince, 0L);
        }

        totalPausedTime = totalPausedTime + this.pausedTotal;
        final long result = activeMs - totalPausedTime;
        return RangesKt.coerceAtLeast(result, 0L);
    }
}
