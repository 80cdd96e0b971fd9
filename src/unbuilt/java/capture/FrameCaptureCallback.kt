/*
 * Decides on the main thread whether the current frame is used for capture. With the velocity gate
 * on, it estimates the largest view movement since the capture context was created. If that
 * movement exceeds the threshold inside the gate window, it posts a fresh attempt instead.
 * Otherwise rendering goes to the capturer with the same continuation, counter and retry
 * reference.
 */
package capture

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.Choreographer
import android.view.Window
import kotlin.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import model.CaptureRequest

// Main thread: frame-synchronized callback. Applies the velocity gate, then renders;
// failures are retried with a growing delay until the attempt limit is reached.
internal class FrameCaptureCallback(
    private val continuation: CancellableContinuation<CaptureAttemptResult>,
    private val capturer: PixelCopyCapturer,
    private val baseBounds: CaptureContext,
    private val request: CaptureRequest,
    private val startTime: Long,
    private val attempts: Ref.IntRef,
    private val maxAttempts: Int,
    private val retry: Ref.ObjectRef<() -> Unit>,
    private val window: Window,
    private val bitmap: Bitmap,
) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        // An inactive continuation means the result is no longer awaited, so the frame is ignored.
        if (!continuation.isActive) return

        try {
            if (capturer.config.velocityGateEnabled) {
                val captureEnd = SystemClock.uptimeMillis()
                // Clamp dt to at least 1 ms.
                val dt = (captureEnd - baseBounds.createdAtMillis).coerceAtLeast(1L)

                // A mapping failure is tolerated; movement is then computed with an empty
                // hierarchy map.
                var hierarchies: Map<Int, List<Int>>? =
                    try {
                        capturer.mapViewHierarchiesOf(request.viewRoots)
                    } catch (_: Exception) {
                        null
                    }
                val maxMovement =
                    capturer.computeMaxMovementOf(baseBounds.viewPositions, hierarchies ?: emptyMap(), dt)

                // Rejections happen only within velocityGateWindowMs of startTime; later frames
                // render despite movement, so the gate cannot retry forever.
                val withinTimeBudget = (captureEnd - startTime) < capturer.config.velocityGateWindowMs

                if (maxMovement > capturer.config.velocityThreshold && withinTimeBudget) {
                    capturer.telemetry.recordMetric("velocity_gate", maxMovement)

                    // Start a fresh attempt instead of using this frame
                    capturer.mainHandlerOf.post(VelocityRetryRunnable(retry))
                    return
                }
            }

            capturer.renderOverlayOf(continuation, window, bitmap, capturer, attempts, maxAttempts, request, retry, baseBounds)
        } catch (e: Exception) {
            if (attempts.element < maxAttempts) {
                // Linear backoff: with attempts at 3 the retry runs after 150 ms, and at 0 it runs
                // with no delay.
                capturer.mainHandlerOf.postDelayed(
                    FrameRetryRunnable(retry),
                    attempts.element * 50L,
                )
            } else {
                val error =
                    CaptureFailedException(
                        "Frame-synchronized scheduling failed after ${attempts.element} attempts: ${e.message}",
                        e,
                    )
                // The failure is delivered as a successful result holding a Failed status, so the
                // waiter receives a value rather than an exception.
                continuation.resumeWith(
                    Result.success(CaptureAttemptResult(CaptureStatus.Failed(error, -1, attempts.element), null)),
                )
            }
        }
    }
}
