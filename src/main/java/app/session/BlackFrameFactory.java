package app.session;

import android.os.SystemClock;

import app.orientation.Keys;
import kotlin.collections.CollectionsKt;

/**
 * Builds a placeholder frame with no pixel data, ready for encoding and labelled "BlackFrame".
 */
public abstract class BlackFrameFactory {
    // Bit 0x10 of mask drops timestampNanos, bit 0x40 drops elapsedMs; dropped values fall back to the clocks
    public static FramePacket create(Long timestampNanos, Long elapsedMs, int mask) {
        // Every placeholder still takes a fresh id from the shared counter.
        long frameId = FramePacket.nextFrameId.incrementAndGet();
        Long elapsedOverride = null;
        Long timestampOverride;
        if ((mask & 0x10) != 0) {
            timestampOverride = null;
        } else {
            timestampOverride = timestampNanos;
        }
        if ((mask & 0x40) == 0) {
            elapsedOverride = elapsedMs;
        }
        // Without an override, capture time comes from the monotonic boot clock in nanoseconds.
        long captureNanos = timestampOverride != null ? timestampOverride.longValue()
                : SystemClock.elapsedRealtimeNanos();
        long currentTimeMillis = System.currentTimeMillis();
        long sessionStart = Keys.sessionStartTime;
        long sinceStartMs = 0L;
        // With no recorded session start, the start time is the current wall time and sinceStartMs
        // stays 0 unless it is overridden.
        long startTime = sessionStart > 0L ? sessionStart : currentTimeMillis;
        if (elapsedOverride != null) {
            sinceStartMs = elapsedOverride;
        } else if (sessionStart > 0L) {
            sinceStartMs = SystemClock.elapsedRealtime() - sessionStart;
        }
        ScreenContext metadata = new ScreenContext(frameId,
                new ScreenInfo2("unknown", 0, false, false, false, false, ScreenMode.AUTO,
                        System.currentTimeMillis(), true),
                CollectionsKt.emptyList(), captureNanos, captureNanos, null, startTime);
        return new FramePacket(frameId, null, 0, 1, captureNanos, currentTimeMillis, sinceStartMs, metadata,
                FrameStage.READY_FOR_ENCODING, "BlackFrame", 0L, null, null, 36096);
    }
}
