/*
 * Produces the occluded version of a screenshot for one capture request, returning a copy whose
 * timestamp is shifted by the time spent. It collects candidate screen names, checks the tracked
 * views, and discards captured rects if the orientation has changed since capture. A named rule
 * other than AI text ends the work after it is applied; otherwise the view, snapshot, text,
 * legacy, keyboard, web view, secure-window and inset passes follow. Any exception blacks out the
 * whole bitmap. Helper functions move keyboard detection and view scanning onto the main thread.
 */
package app.occlusion

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import app.core.AppContext
import app.keyboard.KeyboardDetector
import app.scan.RootViewTarget
import app.autofill.SensitiveViewRegistry
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class OcclusionRenderer(
    private val config: OcclusionConfigProvider,
    private val telemetry: Telemetry,
    private val sensitiveViewRegistry: SensitiveViewRegistry,
) {
    /**
     * Solid black fill for every rect this renderer paints.
     */
    private val overlayPaint = Paint().apply { color = Color.BLACK }

    suspend fun createOcclusion(
        request: CaptureRequest,
        screenshot: ScreenshotSnapshot,
        occlusionParams: OcclusionParams?,
    ): ScreenshotSnapshot {
        // Runs in the application scope's coroutine context, so the work uses that scope's context
        // instead of the caller's.
        return withContext(AppContext.getAppScope().coroutineContext) {
            val screenName = request.screenTagName ?: request.activity.javaClass.simpleName
            val session = try {
                AppContext.get().sessionInfo.snapshot()
            } catch (e: Exception) {
                null
            }
            val primaryScreenName = firstNonBlank(session?.screenName, request.occlusionScreenName)
            val contextName = firstNonBlank(session?.contextName, request.occlusionContextName)
            // Candidates in lookup order, with blanks and repeats removed. For example, session
            // screen "Checkout", activity "CheckoutActivity" and context "Checkout" give
            // ["Checkout", "CheckoutActivity"].
            val screenCandidates = listOf(
                primaryScreenName?.takeUnless { it.isBlank() },
                screenName.takeUnless { it.isBlank() || it == primaryScreenName },
                contextName?.takeUnless { it.isBlank() || it == primaryScreenName || it == screenName },
            ).filterNotNull()
            val timer = telemetry.startTimer()
            var result = screenshot
            try {
                val capturedParams = result.params
                // Tracked views are checked only when occlusion is enabled and the screenshot
                // carries captured params.
                if (config.isEnabled() && capturedParams != null) {
                    verifyTrackedViews(capturedParams, request)
                }
                var drawParams = occlusionParams ?: result.params
                // Rects captured in the other orientation no longer fit the bitmap.
                val orientationChanged = drawParams != null && drawParams.width > 0f && drawParams.height > 0f &&
                    (drawParams.width > drawParams.height) != (result.bitmap.width > result.bitmap.height)
                if (orientationChanged) {
                    result = result.copy(capturedLayout = null)
                }
                // After a rotation, neither the caller's params nor the captured ones are used, so
                // the passes fall back to what they can collect now.
                val requestParams = if (orientationChanged) null else occlusionParams
                if (orientationChanged) {
                    drawParams = null
                }
                val canvas = Canvas(result.bitmap)
                // The first candidate name with a rule wins.
                val occlusion = screenCandidates.firstNotNullOfOrNull { candidate ->
                    findOcclusionByName(candidate)
                }

                if (occlusion != null) {
                    applyOcclusion(canvas, result.bitmap, occlusion, request.activity)

                    // Only AI text occlusion is combined with the regular occlusion passes.
                    if (occlusion !is UXCamAITextOcclusion) {
                        // The elapsed time from the timer is the offset added to the returned
                        // screenshot's timestamp.
                        val offset = timer.stop()
                        return@withContext result.withOffset(offset, true)
                    }
                }

                drawViewBasedOcclusions(canvas, request, result, requestParams, screenName)
                loadSnapshot()?.let { snapshot ->
                    drawLayoutSnapshotOcclusions(canvas, request, result, snapshot)
                }
                drawTextOcclusion(canvas, request, result)
                drawLegacyOcclusions(canvas, request, result)
                drawKeyboardFallback(canvas, request, result)
                if (FeatureFlags.isEnabled("webview_occlusion_new_pipeline_enabled")) {
                    drawWebViewOcclusions(canvas, request, result, drawParams)
                }
                drawSecureWindowBlack(canvas, request)
                if (config.isOverlayEnabled()) {
                    drawInsetOcclusions(canvas, request, result)
                }
                val offset = timer.stop()
                result.withOffset(offset, true)
            } catch (e: Exception) {
                // A frame that could not be fully occluded is blanked rather than kept as captured.
                result.bitmap.eraseColor(Color.BLACK)
                result
            }
        }
    }

    /**
     * Suspends until text detection answers, fills each box black and logs the count. A detection
     * error or a drawing failure resumes with that exception, which then reaches the caller.
     */
    private suspend fun drawAiTextOcclusion(canvas: Canvas, bitmap: Bitmap, activity: Activity) {
        suspendCancellableCoroutine<Unit> { continuation ->
            DetectTextOcclusion.detectTextGroups(
                bitmap,
                activity,
                { boundingBoxes: List<Rect> ->
                    try {
                        boundingBoxes.forEachIndexed { _, rect ->
                            canvas.drawRect(rect, overlayPaint)
                        }
                        telemetry.log("ai_text", "blocks=${boundingBoxes.size}")
                        continuation.resume(Unit)
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                },
                { error: Throwable ->
                    telemetry.log("ai_text", "failed: ${error.message}")
                    continuation.resumeWithException(error)
                },
            )
        }
    }

    private suspend fun detectKeyboard(detector: KeyboardDetector, request: CaptureRequest) =
        withContext(Dispatchers.Main) {
            detector.detect(request.activity)
        }

    /**
     * Returns the detected keyboard height in pixels, or -1 when the keyboard is not visible or
     * its height is 0.
     */
    private suspend fun keyboardHeight(detector: KeyboardDetector, request: CaptureRequest): Int =
        withContext(Dispatchers.Main) {
            val activity = request.activity
            detector.detect(activity)
            if (detector.isKeyboardVisible && detector.state.height > 0) detector.state.height else -1
        }

    private suspend fun refreshKeyboard(detector: KeyboardDetector, request: CaptureRequest) =
        withContext(Dispatchers.Main) {
            detector.detect(request.activity)
        }

    /**
     * On the main thread, asks the registry for each window's sensitive views and keeps a group
     * only when at least one view yields a rect.
     */
    private suspend fun collectSensitiveViews(request: CaptureRequest): List<OcclusionViewGroup> {
        val groups = mutableListOf<OcclusionViewGroup>()
        withContext(Dispatchers.Main) {
            for (window in request.windows) {
                try {
                    val rootView = window.view.rootView
                    val sensitiveViews = sensitiveViewRegistry.find(RootViewTarget(rootView))
                    if (sensitiveViews.isEmpty()) {
                        continue
                    }
                    val rects = sensitiveViews.mapNotNull { view -> toOcclusionRect(view, window) }
                    if (rects.isNotEmpty()) {
                        groups.add(OcclusionViewGroup(window, rects))
                    }
                } catch (e: Exception) {
                    // A window that fails to scan is skipped.
                }
            }
        }
        return groups
    }

    /**
     * On the main thread, looks up every tracked rect's view and records one telemetry reason for
     * each problem. A view is recorded as not found, detached, or hidden when it is not both shown
     * and visible.
     */
    private suspend fun verifyTrackedViews(params: OcclusionParams, request: CaptureRequest) {
        var checkedViews = 0
        var missingViews = 0
        var hiddenViews = 0
        withContext(Dispatchers.Main) {
            for (group in params.groups) {
                for (rect in group.rects) {
                    checkedViews++
                    val view = findTrackedView(rect.viewId, request.windows)
                    if (view == null) {
                        missingViews++
                        telemetry.record("view_not_found", rect.viewId)
                        continue
                    }
                    if (!view.isAttachedToWindow) {
                        missingViews++
                        telemetry.record("view_detached", rect.viewId)
                        continue
                    }
                    if (view.isShown && view.visibility == View.VISIBLE) {
                        continue
                    }
                    hiddenViews++
                    telemetry.record("view_hidden", rect.viewId)
                }
            }
        }
    }
}
