/*
 * Counts encoding events for one recording session in atomic counters, logs each event, and at
 * completion sends a single analytics event summarizing them. recordSessionStart should come
 * first, because the completion duration is measured from the time it stores, which is 0 before it
 * runs. The two backend fields are plain fields without synchronization, unlike the counters.
 */
package app.session;

import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public final class EncodingTelemetry {
    public long sessionStartMillis;
    public CodecType selectedBackend = null;
    public CodecType fallbackBackend = null;
    /**
     * AtomicLong lets several threads increment a counter without a lock.
     */
    public final AtomicLong frameCount = new AtomicLong(0);
    public final AtomicLong encodeTimeTotal = new AtomicLong(0);
    public final AtomicLong failureCount = new AtomicLong(0);
    public final AtomicLong fallbackCount = new AtomicLong(0);
    public final AtomicLong droppedFrames = new AtomicLong(0);
    public final AtomicLong keyFrames;
    public final AtomicLong totalBytes;

    public EncodingTelemetry() {
        new AtomicLong(0);
        new AtomicLong(0);
        new AtomicLong(0);
        this.keyFrames = new AtomicLong(0);
        new AtomicLong(0);
        new AtomicLong(0);
        new AtomicLong(0);
        this.totalBytes = new AtomicLong(0);
    }

    /** Starts the clock of a recording and remembers the backend it began with. */
    public final void recordSessionStart(CodecType backend) {
        this.sessionStartMillis = System.currentTimeMillis();
        this.selectedBackend = backend;
        Log.d("EncodingTelemetry", "recordSessionStart: backend=" + backend);
    }

    /**
     * Only the failure count changes; the backend and reason go to the log, not into any counter.
     */
    public final void recordEncodingFailure(CodecType backend, String reason) {
        this.failureCount.incrementAndGet();
        Log.d("EncodingTelemetry", "recordEncodingFailure: backend=" + backend + ", reason=" + reason + ", failures=" + this.failureCount.get());
    }

    public final void recordFallbackActivated(CodecType from, CodecType to) {
        // Overwritten on each call, so only the last fallback target is reported at completion,
        // while fallbackCount keeps the total.
        this.fallbackBackend = to;
        this.fallbackCount.incrementAndGet();
        Log.d("EncodingTelemetry", "recordFallbackActivated: " + from + " -> " + to);
    }

    /** A frame that was not captured counts as dropped. */
    public final void recordCaptureSkipped(long frameId, String reason) {
        this.droppedFrames.incrementAndGet();
        Log.d("EncodingTelemetry", "recordCaptureSkipped: frame=" + frameId + ", reason=" + reason);
    }

    /**
     * Handled like a skipped capture, since both increment droppedFrames; a null error message is
     * logged as "null".
     */
    public final void recordCaptureError(long frameId, Exception error) {
        this.droppedFrames.incrementAndGet();
        Log.d("EncodingTelemetry", "recordCaptureError: frame=" + frameId + ", error=" + error.getMessage());
    }

    public final void recordSessionComplete2(boolean successful, long fileSize) {
        long duration = System.currentTimeMillis() - this.sessionStartMillis;
        // Integer division, 0 when no frames were counted; 1000 ms over 3 frames gives 333.
        long avgTime = this.frameCount.get() > 0 ? this.encodeTimeTotal.get() / this.frameCount.get() : 0L;
        Log.d("EncodingTelemetry", "recordSessionComplete: successful=" + successful + ", fileSize=" + fileSize + ", duration=" + duration + "ms, frames=" + this.frameCount.get() + ", avgEncodeTime=" + avgTime + "ms");
        AnalyticsEventBuilder builder = new AnalyticsEventBuilder();
        // Substitutes the event title for any #event# marker in the builder's default name.
        builder.eventName = builder.eventName.replace("#event#", "Encoding Session Complete");
        builder.add("site_of_error", "EncodingTelemetry::recordSessionComplete()");
        // The event is sent with 1 on success and 2 otherwise.
        builder.add("successful", String.valueOf(successful)).add("selected_backend", this.selectedBackend != null ? this.selectedBackend.name() : "unknown").add("fallback_backend", this.fallbackBackend != null ? this.fallbackBackend.name() : "none").add("session_duration_ms", String.valueOf(duration)).add("frame_count", String.valueOf(this.frameCount.get())).add("average_encode_time_ms", String.valueOf(avgTime)).add("total_failures", String.valueOf(this.failureCount.get())).add("total_fallbacks", String.valueOf(this.fallbackCount.get())).add("file_size_bytes", String.valueOf(fileSize)).send(successful ? 1 : 2);
    }
}
