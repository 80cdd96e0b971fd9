package app.occlusion

import android.os.SystemClock
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.atomic.AtomicInteger

/**
 * Logs what the capture path does: successes and failures per method, PixelCopy retries, scroll
 * compensation, composited windows and the limits that stopped a capture; counts the frames.
 */
class CaptureTelemetry {
    val framesCaptured = AtomicInteger()

    /** Measures one stage; [stop] gives the elapsed milliseconds. */
    class Timer internal constructor() {
        private val startMs = SystemClock.uptimeMillis()
        fun stop(): Long = SystemClock.uptimeMillis() - startMs
    }

    fun startTimer(): Timer = Timer()

    fun recordSuccess(method: CaptureMethod, metadata: FrameMetadata) {
        log("capture ok method=$method in ${metadata.captureDurationMs}ms")
    }

    fun recordFailure(method: CaptureMethod, error: Throwable) {
        log("capture failed method=$method: ${error.message}")
    }

    fun recordCaptureFailure(method: CaptureMethod, error: Throwable, isFallback: Boolean) {
        log("capture failed method=$method fallback=$isFallback: ${error.message}")
    }

    fun recordPixelCopyFailure(status: Int, attempts: Int) = log("PixelCopy status=$status after $attempts attempts")

    fun recordRetries(retries: Int) {
        if (retries > 0) log("retries=$retries")
    }

    fun recordThreshold(name: String, value: Float) = log("threshold $name value=$value")

    fun recordScrollDelta(dx: Float, dy: Float, magnitude: Float) = log("scroll delta dx=$dx dy=$dy |d|=$magnitude")

    fun recordSkip(stage: String) = log("skipped $stage")

    fun recordLimit(name: String, value: Int) = log("limit $name value=$value")

    fun recordOverlayComposite(count: Int, durationMs: Long) = log("overlays drawn=$count in ${durationMs}ms")

    fun recordSurfaceComposite(count: Int, durationMs: Long) = log("surfaces drawn=$count in ${durationMs}ms")

    fun recordStageTransition(from: CaptureMethod, to: CaptureMethod, reason: String) = log("fallback $from -> $to: $reason")

    fun recordStageDuration(durationMs: Long, method: CaptureMethod) = log("capture total ${durationMs}ms method=$method")

    /** A frame of the recording was captured on [screenName] at [elapsedMs] into the session. */
    fun recordFrameCapture(screenName: String, contextId: Long, elapsedMs: Long) {
        framesCaptured.incrementAndGet()
        log("frame on $screenName context=$contextId at ${elapsedMs}ms")
    }

    /** Bitmap pool use: hits, misses and pooled entries. */
    fun recordPoolUsage(hits: Int, misses: Int, entries: Int) = log("pool hits=$hits misses=$misses entries=$entries")

    /** Bitmap pool size after a trim, in MiB, against its budget. */
    fun recordPoolTrim(currentMb: Long, maxMb: Long) = log("pool trimmed to ${currentMb}MiB of ${maxMb}MiB")

    private fun log(message: String) {
        Verbose.debugD("[Capture] $message", Verbose.LogTag.SCREEN_RECORDING)
    }
}
