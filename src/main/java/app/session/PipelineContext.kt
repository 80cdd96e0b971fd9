package app.session

import android.os.SystemClock
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import java.io.Closeable

/**
 * Pipeline context for a single recording session.
 *
 * The components are set once in the constructor. The ready/closed flags are
 * @Volatile, and close() guards its state change with synchronization.
 */
internal data class PipelineContext(val screenContextProvider: ScreenTransitionTracker, val bitmapProducer: ScreenCaptureManager, val processor: EncodingPipeline?, val config: FramePipelineConfig, val epoch: Long,
    val startUptime: Long = SystemClock.uptimeMillis()
) : Closeable {

    // Cleared in close(); read by multiple threads safely due to @Volatile
    @field:Volatile var ready = false

    // Set when the recording controller itself finished this pipeline.
    @field:Volatile var controllerInitiatedFinish = false

    // Set in close(); read by multiple threads safely due to @Volatile
    @field:Volatile var closed = false

    /**
     * Closes the pipeline.
     *
     * Idempotent: multiple calls are safe. Releases the bitmap producer, then
     * closes the screen context provider.
     */
    override fun close() {
        // Fast path without taking the lock once the context is closed; the second check inside
        // the lock decides which caller releases resources.
        if (closed) return
        synchronized(this) {
            if (closed) return
            // Set under the lock so only one caller ever runs the release steps below.
            closed = true
            ready = false
        }

        // Each release has its own try so a failure in the bitmap producer still lets the screen
        // context provider close.
        try {
            bitmapProducer.release()
        } catch (e: Exception) {
            Verbose.debugW("Error releasing bitmap producer: " + ErrorFormatter.format(e, ""))
        }

        try {
            screenContextProvider.close()
        } catch (e: Exception) {
            Verbose.debugW("Error closing screen context provider: " + ErrorFormatter.format(e, ""))
        }
    }

    /**
     * Returns pipeline state summary for debugging.
     */
    override fun toString(): String {
        return "PipelineContext(epoch=$epoch, config=$config, isReady=$ready, closed=$closed)"
    }
}
