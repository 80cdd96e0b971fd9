/*
 * Captures a screenshot of the current activity and converts capture timestamps to elapsed
 * milliseconds. Both paths create the shared ServiceLocator on first use and then read
 * collaborators from it. captureScreenshot finds the root views, passes them to the screenshot
 * orchestrator, and wraps any bitmap it gets back in a CaptureResult. The scope runs on the
 * default dispatcher under a SupervisorJob, and release cancels all of its work.
 */
package app.session

import android.app.Activity
import app.core.AppContext
import app.occlusion.ScreenshotCapturer
import app.orientation.Keys
import app.screenaction.module.ScreenActionModule
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class ScreenCaptureManager(
    val screenContext: ScreenTransitionTracker,
    val sessionRepository: PendingMarker,
    val telemetry: EncodingTelemetry,
    config: FramePipelineConfig,
) {

    /**
     * These counters start at zero and are AtomicLong so that several threads can read and update
     * them without locking.
     */
    val lastTimestamp = AtomicLong(0)
    val frameCounter = AtomicLong(0)
    val totalFramesCaptured = AtomicLong(0)
    /**
     * Under a SupervisorJob, a failing child does not cancel its siblings or the scope; only
     * release cancels everything.
     */
    val scope: CoroutineScope = CoroutineScope(
        Dispatchers.Default.plus(SupervisorJob())
    )

    init {
        AtomicBoolean(false)
        Collections.newSetFromMap(ConcurrentHashMap<Any, Boolean>())
    }

    /** Stops the capture work still running for this pipeline. */
    fun release() {
        scope.cancel()
    }

    /**
     * Asks the locator's state holder for the elapsed time. Any Throwable, including one from
     * building the locator, falls through to the session-start fallback.
     */
    fun toElapsedMillis(nanoTimestamp: Long): Long {
        return try {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            }
            val holder = ServiceLocator.instance!!
            holder.stateHolder.elapsedMillisAt(nanoTimestamp)
        } catch (e: Throwable) {
            // Without the render clock, fall back to the time since the session started
            val start = Keys.sessionStartTime
            if (start > 0) {
                // The fallback divides the nanosecond value down to milliseconds. For example,
                // 3_500_000_000 ns gives 3500 ms, and with a start of 3000 the result is 500. With
                // a start of 4000 the result would be -500, which is clamped to 0.
                val elapsed = (nanoTimestamp / 1_000_000L) - start
                if (elapsed >= 0) elapsed else 0L
            } else {
                // A start time that is zero or below means no start is known, so the result is 0.
                0L
            }
        }
    }

    /**
     * Returns null when there is no activity data, when no bitmap is produced, or when any error
     * other than cancellation occurs.
     */
    suspend fun captureScreenshot(
        activity: Activity,
        trigger: String?,
        captureId: String?,
        methodSource: String?,
        timestamp: Long?,
        isScrollDriven: Boolean
    ): CaptureResult? {
        return try {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            }
            val holder = ServiceLocator.instance!!
            val hierarchy = holder.getRootViewsFinder()
            // This cast assumes the repository is a SessionDataStore. Without activity data the
            // method returns null before any capture work starts.
            val target = (sessionRepository as SessionDataStore).activityData ?: return null
            val displayMetrics = activity.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            val roots = hierarchy.findRootViews(activity, target, screenWidth)
            val context = activity.applicationContext
            val orchestrator = ScreenshotCapturer.getInstance().orchestrator(context)
            val (bitmap, rawType, callback) = orchestrator.capture(
                activity, roots!!,
                screenWidth, screenHeight,
                trigger, captureId, methodSource,
                timestamp, isScrollDriven,
            )
            if (bitmap != null) {
                // A missing raw type is reported as "Unknown" so the result always carries a
                // label.
                CaptureResult(bitmap, roots, rawType ?: "Unknown", callback)
            } else null
        } catch (e: Throwable) {
            // Cancellation is rethrown so that cancelling the scope stops the coroutine instead of
            // looking like a failed capture.
            if (e is CancellationException) throw e
            null
        }
    }
}
