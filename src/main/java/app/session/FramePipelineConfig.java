/*
 * Immutable settings for the frame pipeline. The constructor takes only the frame age limit,
 * bitmap format, video size and frame rate, and sets every other field to a constant. Equality,
 * hashing and the string form cover all twelve fields, so two configs built from the same five
 * arguments compare equal.
 */
package app.session;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Configuration for the frame processing pipeline.
 *
 * @property maxQueueSize Maximum queue size
 * @property maxAgeMs Maximum frame age in milliseconds
 * @property contextWaitBudgetMs Context wait budget in milliseconds
 * @property bufferScalePercent Buffer scale percentage
 * @property bufferFormat Bitmap configuration for frame buffers
 * @property width Video width in pixels
 * @property height Video height in pixels
 * @property frameRate Frame rate
 * @property enableInPlaceOcclusion Enable in-place occlusion
 * @property enableBlackFramesOnPause Enable black frames on pause
 * @property shutdownDrainTimeoutMs Shutdown drain timeout in milliseconds
 * @property shutdownCaptureTimeoutMs Shutdown capture timeout in milliseconds
 */
public final class FramePipelineConfig {
    public final int maxQueueSize;

    public final long maxAgeMs;

    public final long contextWaitBudgetMs;

    public final int bufferScalePercent;

    public final Bitmap.Config bufferFormat;

    public final int width;

    public final int height;

    public final int frameRate;

    public final boolean enableInPlaceOcclusion;

    public final boolean enableBlackFramesOnPause;

    public final long shutdownDrainTimeoutMs;

    public final long shutdownCaptureTimeoutMs;

    /**
     * bufferFormat must be non-null: checkNotNullParameter throws before any field is set, and
     * hashCode later calls bufferFormat.hashCode without a null check.
     */
    public FramePipelineConfig(long maxAgeMs, Bitmap.Config bufferFormat, int width, int height, int frameRate) {
        Intrinsics.checkNotNullParameter(bufferFormat, "bufferFormat");
        // Fixed at 3 whatever the arguments; only the five constructor parameters vary between
        // instances.
        this.maxQueueSize = 3;
        this.maxAgeMs = maxAgeMs;
        // A 40 ms budget, stored as a long like the other time values.
        this.contextWaitBudgetMs = 40L;
        this.bufferScalePercent = 75;
        this.bufferFormat = bufferFormat;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.enableInPlaceOcclusion = true;
        this.enableBlackFramesOnPause = true;
        // The two shutdown timeouts are constants of 1000 ms and 500 ms and are not derived from
        // frameRate or maxAgeMs.
        this.shutdownDrainTimeoutMs = 1000L;
        this.shutdownCaptureTimeoutMs = 500L;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FramePipelineConfig)) return false;
        FramePipelineConfig that = (FramePipelineConfig) other;
        if (this.maxQueueSize != that.maxQueueSize) return false;
        if (this.maxAgeMs != that.maxAgeMs) return false;
        if (this.contextWaitBudgetMs != that.contextWaitBudgetMs) return false;
        if (this.bufferScalePercent != that.bufferScalePercent) return false;
        // Bitmap.Config is an enum, so reference comparison is equality here.
        if (this.bufferFormat != that.bufferFormat) return false;
        if (this.width != that.width) return false;
        if (this.height != that.height) return false;
        if (this.frameRate != that.frameRate) return false;
        if (this.enableInPlaceOcclusion != that.enableInPlaceOcclusion) return false;
        if (this.enableBlackFramesOnPause != that.enableBlackFramesOnPause) return false;
        if (this.shutdownDrainTimeoutMs != that.shutdownDrainTimeoutMs) return false;
        if (this.shutdownCaptureTimeoutMs != that.shutdownCaptureTimeoutMs) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order, with the running result and 31 passed to each
        // helper call. The last field is added without a final multiply.
        int result = Integer.hashCode(this.maxQueueSize) * 31;
        result = HashUtil.combineHash(this.maxAgeMs, result, 31);
        result = HashUtil.combineHash(this.contextWaitBudgetMs, result, 31);
        result = HashUtils.combineHash(this.bufferScalePercent, result, 31);
        // Hashed directly with no null branch because the constructor rejects a null format.
        result = (this.bufferFormat.hashCode() + result) * 31;
        result = HashUtils.combineHash(this.width, result, 31);
        result = HashUtils.combineHash(this.height, result, 31);
        result = HashUtils.combineHash(this.frameRate, result, 31);
        result = HashHelper.combineHash(this.enableInPlaceOcclusion, result, 31);
        result = HashHelper.combineHash(this.enableBlackFramesOnPause, result, 31);
        result = HashUtil.combineHash(this.shutdownDrainTimeoutMs, result, 31);
        // Long.hashCode XORs the high and low 32 bits, so both halves of the last timeout affect
        // the hash.
        return Long.hashCode(this.shutdownCaptureTimeoutMs) + result;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order.
        return "FramePipelineConfig(maxQueueSize=" + this.maxQueueSize + ", maxAgeMs=" + this.maxAgeMs + ", contextWaitBudgetMs=" + this.contextWaitBudgetMs + ", bufferScalePercent=" + this.bufferScalePercent + ", bufferFormat=" + this.bufferFormat + ", width=" + this.width + ", height=" + this.height + ", frameRate=" + this.frameRate + ", enableInPlaceOcclusion=" + this.enableInPlaceOcclusion + ", enableBlackFramesOnPause=" + this.enableBlackFramesOnPause + ", shutdownDrainTimeoutMs=" + this.shutdownDrainTimeoutMs + ", shutdownCaptureTimeoutMs=" + this.shutdownCaptureTimeoutMs + ")";
    }
}
