package app.session;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A captured frame with its metadata, timestamps, screen context and occlusion information.
 *
 * @property frameId Identifier of this frame
 * @property bitmap Captured bitmap, may be null
 * @property rotation Device rotation at capture time
 * @property orientation Orientation during capture
 * @property monotonicCaptureNs Monotonic capture timestamp in nanoseconds
 * @property wallClockMs Wall clock timestamp in milliseconds
 * @property captureTimeRelativeMs Capture time relative to session start in milliseconds
 * @property screenContext Screen metadata
 * @property capturedScreenName Name of the screen being captured
 * @property state Current state of the frame in the pipeline
 * @property processingTimestampNs Processing timestamp in nanoseconds, may be null
 * @property encodingTimestampNs Encoding timestamp in nanoseconds, may be null
 * @property captureMethod Method used to capture this frame
 * @property captureDurationMs Duration of the capture in milliseconds
 * @property returnToPool Callback to return the bitmap to its pool, may be null
 * @property occlusionContext Occlusion metadata, may be null
 */
public final class FramePacket {
    /**
     * Shared counter starting at 0. The constructors take frameId as passed and do not read this
     * counter.
     */
    public static final AtomicLong nextFrameId = new AtomicLong(0L);

    /**
     * withBitmap copies this unchanged, so a frame and its copy with a new bitmap share the same
     * id.
     */
    public final long frameId;

    /** Captured bitmap, may be null */
    public final Bitmap bitmap;

    /** Device rotation at time of capture */
    public final int rotation;

    /** Orientation during capture */
    public final int orientation;

    /** Monotonic capture timestamp in nanoseconds */
    public final long monotonicCaptureNs;

    /** Wall clock timestamp in milliseconds */
    public final long wallClockMs;

    /** Capture time relative to session start in milliseconds */
    public final long captureTimeRelativeMs;

    /**
     * Required. The convenience constructor takes the screen name from its primaryScreen.
     */
    public final ScreenContext screenContext;

    /** Name of the screen being captured */
    public final String capturedScreenName;

    /** Current state in the processing pipeline */
    public final FrameStage state;

    /** Processing timestamp in nanoseconds, may be null */
    public final Long processingTimestampNs;

    /** Encoding timestamp in nanoseconds, may be null */
    public final Long encodingTimestampNs;

    /** Method used to capture this frame */
    public final String captureMethod;

    /** Duration of the capture operation in milliseconds */
    public final long captureDurationMs;

    /** Callback to return the bitmap to the pool, may be null */
    public final Function1 returnToPool;

    /** Occlusion metadata, may be null */
    public final OcclusionContext occlusionContext;

    /**
     * screenContext, capturedScreenName, state and captureMethod must be non-null. Every other
     * object field may be null, and equals and hashCode treat those as nullable.
     */
    public FramePacket(long frameId, Bitmap bitmap, int rotation, int orientation, long monotonicCaptureNs, long wallClockMs, long captureTimeRelativeMs, ScreenContext screenContext, String capturedScreenName, FrameStage state, Long processingTimestampNs, Long encodingTimestampNs, String captureMethod, long captureDurationMs, Function1 returnToPool, OcclusionContext occlusionContext) {
        Intrinsics.checkNotNullParameter(screenContext, "screenContext");
        Intrinsics.checkNotNullParameter(capturedScreenName, "capturedScreenName");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(captureMethod, "captureMethod");
        this.frameId = frameId;
        this.bitmap = bitmap;
        this.rotation = rotation;
        this.orientation = orientation;
        this.monotonicCaptureNs = monotonicCaptureNs;
        this.wallClockMs = wallClockMs;
        this.captureTimeRelativeMs = captureTimeRelativeMs;
        this.screenContext = screenContext;
        this.capturedScreenName = capturedScreenName;
        this.state = state;
        this.processingTimestampNs = processingTimestampNs;
        this.encodingTimestampNs = encodingTimestampNs;
        this.captureMethod = captureMethod;
        this.captureDurationMs = captureDurationMs;
        this.returnToPool = returnToPool;
        this.occlusionContext = occlusionContext;
    }

    /**
     * Convenience constructor that derives the screen name from screenContext.
     * The occlusion context is dropped when bit 0x8000 of defaults is set.
     */
    public FramePacket(long frameId, Bitmap bitmap, int rotation, int orientation,
                       long monotonicCaptureNs, long wallClockMs, long captureTimeRelativeMs,
                       ScreenContext screenContext, FrameStage state,
                       String captureMethod, long captureDurationMs, Function1 returnToPool,
                       OcclusionContext occlusionContext, int defaults) {
        // Processing and encoding timestamps always start as null here. Example: defaults of
        // 0x8000 or 0xC000 drop the occlusion context, while 0x4000 or 0 keep it.
        this(frameId, bitmap, rotation, orientation, monotonicCaptureNs,
             wallClockMs, captureTimeRelativeMs, screenContext,
             screenContext.primaryScreen.screenName, state,
             null, null, captureMethod, captureDurationMs, returnToPool,
             (defaults & 0x8000) != 0 ? null : occlusionContext);
    }

    /**
     * Creates a copy of existing with a different bitmap and the READY_FOR_ENCODING state.
     * The pool callback is kept only when bit 0x4000 of mask is set.
     */
    public static FramePacket withBitmap(FramePacket existing, Bitmap newBitmap, int mask) {
        // Everything except bitmap, state and the pool callback carries over, including frameId,
        // all timestamps and the occlusion context. Example: mask 0x4000 keeps the callback, while
        // mask 0 or 0x8000 passes null.
        return new FramePacket(existing.frameId, newBitmap,
                existing.rotation, existing.orientation,
                existing.monotonicCaptureNs, existing.wallClockMs, existing.captureTimeRelativeMs,
                existing.screenContext, existing.capturedScreenName, FrameStage.READY_FOR_ENCODING,
                existing.processingTimestampNs, existing.encodingTimestampNs,
                existing.captureMethod, existing.captureDurationMs,
                (mask & 0x4000) != 0 ? existing.returnToPool : null,
                existing.occlusionContext);
    }

    /**
     * Compares all sixteen fields, so two packets with the same frameId but a different state or
     * bitmap are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FramePacket)) return false;
        FramePacket that = (FramePacket) other;
        if (this.frameId != that.frameId) return false;
        if (!Intrinsics.areEqual(this.bitmap, that.bitmap)) return false;
        if (this.rotation != that.rotation) return false;
        if (this.orientation != that.orientation) return false;
        if (this.monotonicCaptureNs != that.monotonicCaptureNs) return false;
        if (this.wallClockMs != that.wallClockMs) return false;
        if (this.captureTimeRelativeMs != that.captureTimeRelativeMs) return false;
        if (!Intrinsics.areEqual(this.screenContext, that.screenContext)) return false;
        if (!Intrinsics.areEqual(this.capturedScreenName, that.capturedScreenName)) return false;
        if (this.state != that.state) return false;
        if (!Intrinsics.areEqual(this.processingTimestampNs, that.processingTimestampNs)) return false;
        if (!Intrinsics.areEqual(this.encodingTimestampNs, that.encodingTimestampNs)) return false;
        if (!Intrinsics.areEqual(this.captureMethod, that.captureMethod)) return false;
        if (this.captureDurationMs != that.captureDurationMs) return false;
        if (!Intrinsics.areEqual(this.returnToPool, that.returnToPool)) return false;
        if (!Intrinsics.areEqual(this.occlusionContext, that.occlusionContext)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Nullable fields add 0 when null. screenContext and state are hashed without a null check
        // because the constructor rejects null for them.
        int result = Long.hashCode(this.frameId) * 31;
        result = (result + (this.bitmap != null ? this.bitmap.hashCode() : 0)) * 31;
        result = HashUtils.combineHash(this.rotation, result, 31);
        result = HashUtils.combineHash(this.orientation, result, 31);
        result = HashUtil.combineHash(this.monotonicCaptureNs, result, 31);
        result = HashUtil.combineHash(this.wallClockMs, result, 31);
        result = HashUtil.combineHash(this.captureTimeRelativeMs, result, 31);
        result = HashCombiner.combineHash((this.screenContext.hashCode() + result) * 31, 31, this.capturedScreenName);
        // The state is mixed in at the same position as in the equals order; nothing after it
        // depends on the earlier nullable fields being set.
        result = (this.state.hashCode() + result) * 31;
        result = (result + (this.processingTimestampNs != null ? this.processingTimestampNs.hashCode() : 0)) * 31;
        result = HashCombiner.combineHash((result + (this.encodingTimestampNs != null ? this.encodingTimestampNs.hashCode() : 0)) * 31, 31, this.captureMethod);
        result = HashUtil.combineHash(this.captureDurationMs, result, 31);
        result = (result + (this.returnToPool != null ? this.returnToPool.hashCode() : 0)) * 31;
        return result + (this.occlusionContext != null ? this.occlusionContext.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "FramePacket(frameId=" + this.frameId + ", bitmap=" + this.bitmap
                + ", rotation=" + this.rotation + ", orientation=" + this.orientation
                + ", monotonicCaptureNs=" + this.monotonicCaptureNs + ", wallClockMs=" + this.wallClockMs
                + ", captureTimeRelativeMs=" + this.captureTimeRelativeMs
                + ", screenContext=" + this.screenContext + ", capturedScreenName=" + this.capturedScreenName
                + ", state=" + this.state + ", processingTimestampNs=" + this.processingTimestampNs
                + ", encodingTimestampNs=" + this.encodingTimestampNs + ", captureMethod=" + this.captureMethod
                + ", captureDurationMs=" + this.captureDurationMs + ", returnToPool=" + this.returnToPool
                + ", occlusionContext=" + this.occlusionContext + ")";
    }
}
