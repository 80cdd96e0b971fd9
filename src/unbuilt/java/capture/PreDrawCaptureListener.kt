/*
 * Hooks the next pre-draw pass of a window to start one capture attempt. The listener detaches
 * itself and rejects the bitmap if its orientation no longer matches the display. It then gathers
 * occlusion parameters, starts occlusion group collection, builds the capture context and posts a
 * FrameCaptureCallback for the next frame. Any exception in that sequence schedules a delayed
 * retry through attemptRef, or, once attempts reaches maxAttempts, resumes the continuation with a
 * Failed status.
 */
package capture

import android.graphics.Bitmap
import android.view.Choreographer
import android.view.ViewTreeObserver
import android.view.Window
import kotlin.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import model.CaptureRequest

// Main thread: one-shot pre-draw listener — fires when the window is about to be drawn.
// Gathers occlusion data and chains a frame callback so measurement executes
// at the next vertical sync boundary.
internal class PreDrawCaptureListener(
    private val continuation: CancellableContinuation<CaptureAttemptResult>,
    private val observer: ViewTreeObserver,
    private val retry: Ref.ObjectRef<Any?>,
    private val request: CaptureRequest,
    private val bitmap: Bitmap,
    private val attempts: Ref.IntRef,
    private val capturer: PixelCopyCapturer,
    private val frameRetry: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val maxAttempts: Int,
    private val startTime: Long,
    private val attemptRef: Ref.ObjectRef<() -> Unit>,
    private val window: Window,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Once the continuation is inactive nothing is done; returning true lets the draw go
        // ahead.
        if (!continuation.isActive) return true

        // Remove self immediately (one-shot)
        try {
            if (observer.isAlive) {
                // Detaching first keeps later draw passes from starting extra attempts; a dead
                // observer is skipped and removal errors are ignored.
                observer.removeOnPreDrawListener(this)
            }
        } catch (_: Exception) {
        }
        // Cleared once the listener has detached itself.
        retry.element = null

        try {
            // Fail when the bitmap orientation no longer matches the display.
            val display = request.activity.resources.displayMetrics
            val bitmapW = bitmap.width
            val bitmapH = bitmap.height
            val displayW = display.widthPixels
            val displayH = display.heightPixels
            // Orientation is compared by which side is longer. For example, a 1080x2400 bitmap
            // against a 2400x1080 display gives false versus true and fails the attempt. A zero
            // display dimension skips the check.
            if (displayW > 0 && displayH > 0 && (bitmapW > bitmapH) != (displayW > displayH)) {
                if (continuation.isActive) {
                    continuation.resumeWith(
                        Result.success(
                            CaptureAttemptResult(
                                CaptureStatus.Failed(
                                    CaptureFailedException(
                                        "Bitmap dimensions stale after rotation: bitmap=${bitmapW}x$bitmapH display=${displayW}x$displayH",
                                    ),
                                    -1,
                                    attempts.element,
                                ),
                                null,
                            ),
                        ),
                    )
                }
                // A stale bitmap fails at once; it does not take the retry path below.
                return true
            }

            // Occlusion parameters from the snapshot provider, if any
            val occlusionResult =
                try {
                    // Provider errors yield null, so missing occlusion parameters do not fail the
                    // attempt.
                    request.occlusionSnapshotProvider?.collectParams(request)
                } catch (_: Exception) {
                    null
                }

            // Occlusion groups, computed asynchronously on the main dispatcher
            val occlusionGroups =
                try {
                    // Started but not awaited here; Dispatchers.Main.immediate can run it inline
                    // up to its first suspension because this listener is called on the main
                    // thread. Launch errors yield null.
                    CoroutineScope(Dispatchers.Main.immediate).async {
                        PreDrawSnapshotCoroutine(request).runOn(this)
                    }
                } catch (_: Exception) {
                    null
                }

            // Build the context and schedule measurement on the next frame.
            val baseBounds =
                capturer.buildCaptureContextOf(
                    request,
                    occlusionResult,
                    occlusionGroups,
                )
            val choreographer = Choreographer.getInstance()
            val frameCallback =
                FrameCaptureCallback(
                    continuation,
                    capturer,
                    baseBounds,
                    request,
                    startTime,
                    attempts,
                    maxAttempts,
                    attemptRef,
                    window,
                    bitmap,
                )
            // Stored before posting so that the holder of the shared reference can reach the
            // pending callback.
            frameRetry.element = frameCallback
            choreographer.postFrameCallback(frameCallback)
        } catch (e: Exception) {
            if (attempts.element < maxAttempts) {
                // Same linear backoff as the frame callback, attempts times 50 ms: for example,
                // 100 ms after two attempts.
                capturer.mainHandlerOf.postDelayed(
                    AttemptCaptureRunnable(attemptRef),
                    attempts.element * 50L,
                )
            } else {
                val error =
                    CaptureFailedException(
                        "Measurement collection failed after ${attempts.element} attempts: ${e.message}",
                        e,
                    )
                continuation.resumeWith(
                    Result.success(CaptureAttemptResult(CaptureStatus.Failed(error, -1, attempts.element), null)),
                )
            }
        }

        // Every path returns true, so the pending draw is never cancelled.
        return true
    }
}
