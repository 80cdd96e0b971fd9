/*
 * Copies an Android window into a caller-supplied bitmap with PixelCopy, issuing each copy from a
 * one-shot pre-draw listener on the window's root view so it follows a fresh draw. Failed copies,
 * scheduling errors, post-processing errors and occlusion retry requests all restart the attempt
 * loop until the attempt limit is reached, and then the suspended caller is resumed with a success
 * or failure frame. After a successful copy, the frame's params receive WebView rectangles from a
 * fresh scan or from a cache that persists across captures in this instance, plus computed
 * overlays. The view helpers read decor size and screen position on the main dispatcher and
 * capture SurfaceViews in parallel.
 */
package capture

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import app.occlusion.FrameCaptureRequest
import app.occlusion.WebViewRectSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Captures window content with PixelCopy and attaches WebView occlusion data to the result.
 */
internal class PixelCopyCapturer {

    /** WebView rectangles from the last successful scan, reused when a later scan yields nothing. */
    private var cachedWebViewHashes: List<WebViewRectSnapshot>? = null

    /** IDs of the WebViews in [cachedWebViewHashes]. */
    private var cachedWebViewSnapshot: Set<Int>? = null

    // =====================================================================
    // PixelCopy capture
    // =====================================================================

    /**
     * Copies [window] into [bitmap] on the next pre-draw pass, retrying up to [maxAttempts] times,
     * then post-processes the frame with the WebView rects and overlays of [capture].
     */
    private suspend fun captureWithPixelCopy(
        capture: PendingCapture,
        request: FrameCaptureRequest,
        window: Window,
        bitmap: Bitmap,
        maxAttempts: Int,
    ): CaptureFrame = suspendCancellableCoroutine { continuation ->
        val mainHandler = Handler(Looper.getMainLooper())
        // Counts started attempts and is incremented before each one, so with maxAttempts = 3 the
        // first two failures retry after 50 ms and 100 ms and the third failure resumes with a
        // Failure.
        var attempts = 0
        // Declared lateinit so the copy callback and the listener can refer to these lambdas
        // before they are assigned further down.
        lateinit var attemptCapture: () -> Unit
        lateinit var registerPreDraw: (View) -> Unit
        // Holds the current listener registration so that cleanup can remove it.
        var observedView: View? = null
        var observer: ViewTreeObserver? = null
        var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

        fun cleanup() {
            // Returns early when nothing is registered, so repeated calls do nothing.
            val listener = preDrawListener ?: return
            // A ViewTreeObserver that is no longer alive cannot remove listeners, so the view's
            // current observer is used instead.
            val liveObserver = observer?.takeIf { it.isAlive } ?: observedView?.viewTreeObserver
            liveObserver?.removeOnPreDrawListener(listener)
            preDrawListener = null
            observer = null
            observedView = null
        }

        val onCopyFinished = PixelCopy.OnPixelCopyFinishedListener { copyResult ->
            if (copyResult == PixelCopy.SUCCESS) {
                // Post-processing runs in a coroutine because awaiting the WebView scan suspends.
                scope.launch {
                    // Skips the work once the continuation has been resumed or cancelled.
                    if (!continuation.isActive) return@launch
                    try {
                        val startTime = SystemClock.uptimeMillis()
                        // Null when no scan was started or when it took longer than 300 ms.
                        var webViewRects: List<WebViewRectSnapshot>? =
                            capture.webViewScan?.let { scan -> withTimeoutOrNull(300L) { scan.await() } }
                        // Only a non-empty fresh scan replaces the cache; an empty list is handled
                        // like a failed scan.
                        if (webViewRects != null && webViewRects.isNotEmpty()) {
                            cachedWebViewHashes = webViewRects
                            cachedWebViewSnapshot = webViewRects.map { it.id }.toSet()
                            Log.d(
                                "PixelCopyCapture",
                                "Cached WebView rects for ${cachedWebViewSnapshot?.size} WebView(s)",
                            )
                        } else if (cachedWebViewHashes != null && isWebViewCacheValid(request)) {
                            // The cached rects are reused only when isWebViewCacheValid accepts
                            // them for this request.
                            Log.d(
                                "PixelCopyCapture",
                                "WebView scan failed, using cached rects (${cachedWebViewHashes?.size} WebViews, validated)",
                            )
                            webViewRects = cachedWebViewHashes
                        } else {
                            // A cache that fails validation is dropped, so a later capture cannot
                            // reuse it.
                            if (cachedWebViewHashes != null) {
                                Log.d("PixelCopyCapture", "WebView hierarchy changed, invalidating cache")
                                cachedWebViewHashes = null
                                cachedWebViewSnapshot = null
                            }
                            webViewRects = null
                        }

                        val baseParams = capture.params
                        // When no rects are available the base params keep their own rects, and
                        // missing params stay null.
                        val params = if (baseParams != null) {
                            if (webViewRects != null) baseParams.copy(webViewRects = webViewRects) else baseParams
                        } else {
                            null
                        }
                        // Overlay failures fall back to no overlays instead of failing the frame.
                        val overlays = try {
                            if (params != null) computeOverlays(params) else emptyMap()
                        } catch (e: Exception) {
                            emptyMap()
                        }

                        val updated = capture.copy(params = params, overlays = overlays)
                        // With occlusion disabled, the result keeps the params, reports 0f and
                        // never asks for a retry.
                        val occlusion = if (config.occlusionEnabled) {
                            applyOcclusion(updated, request, startTime)
                        } else {
                            OcclusionResult(updated.params, 0f, false)
                        }
                        // A retry request is honoured only while attempts remain; after that the
                        // frame is returned as a success anyway, with its metrics.
                        if (occlusion.shouldRetry && attempts < maxAttempts) {
                            // Occlusion retries are reposted at once, with no back-off delay.
                            handler.post { attemptCapture() }
                            return@launch
                        }
                        continuation.resume(CaptureFrame(CaptureResult.Success(bitmap), occlusion.metrics))
                    } catch (e: Exception) {
                        if (attempts < maxAttempts) {
                            // Errors during post-processing retry with the same linear back-off
                            // used for copy failures.
                            handler.postDelayed({ attemptCapture() }, attempts * 50L)
                        } else {
                            val error = PixelCopyCaptureException(
                                "PixelCopy post-processing failed after $attempts attempts: ${e.message}",
                                e,
                            )
                            // Post-processing failures report code 0, scheduling failures report
                            // -1, and copy failures report the PixelCopy result.
                            continuation.resume(CaptureFrame(CaptureResult.Failure(error, 0, attempts), null))
                        }
                    }
                }
            } else if (attempts < maxAttempts) {
                // A PixelCopy result other than SUCCESS retries after attempts × 50 ms.
                handler.postDelayed({ attemptCapture() }, attempts * 50L)
            } else {
                val error = PixelCopyCaptureException("PixelCopy failed with result $copyResult", null)
                continuation.resume(CaptureFrame(CaptureResult.Failure(error, copyResult, attempts), null))
            }
        }

        // Removes any earlier listener first, so at most one pre-draw listener is registered at a
        // time.
        registerPreDraw = { rootView ->
            cleanup()
            val listener = object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself so that each registration triggers at most one
                    // copy, and returning true lets the draw go ahead.
                    cleanup()
                    PixelCopy.request(window, bitmap, onCopyFinished, handler)
                    return true
                }
            }
            observedView = rootView
            observer = rootView.viewTreeObserver
            preDrawListener = listener
            rootView.viewTreeObserver.addOnPreDrawListener(listener)
            rootView.invalidate()
        }

        // Does nothing after the continuation has finished, which stops pending retries once a
        // result has been delivered.
        attemptCapture = {
            if (continuation.isActive) {
                attempts++
                try {
                    // Registration is posted to the main looper because the view tree is touched
                    // there.
                    mainHandler.post {
                        try {
                            // If finding the root view or registering the listener throws, the
                            // partial registration is undone and the attempt is retried or failed.
                            registerPreDraw(captureRootView(window))
                        } catch (e: Exception) {
                            cleanup()
                            if (continuation.isActive) {
                                if (attempts < maxAttempts) {
                                    handler.postDelayed({ attemptCapture() }, attempts * 50L)
                                } else {
                                    val error = PixelCopyCaptureException(
                                        "PixelCopy scheduling failed after $attempts attempts: ${e.message}",
                                        e,
                                    )
                                    continuation.resume(CaptureFrame(CaptureResult.Failure(error, -1, attempts), null))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Catches a failure of the post call itself, which the inner try block cannot
                    // see.
                    if (continuation.isActive) {
                        if (attempts < maxAttempts) {
                            handler.postDelayed({ attemptCapture() }, attempts * 50L)
                        } else {
                            val error = PixelCopyCaptureException(
                                "PixelCopy scheduling failed after $attempts attempts: ${e.message}",
                                e,
                            )
                            continuation.resume(CaptureFrame(CaptureResult.Failure(error, -1, attempts), null))
                        }
                    }
                }
            }
        }

        // The cancellation handler is not tied to a thread, so listener removal is posted to the
        // main looper.
        continuation.invokeOnCancellation {
            mainHandler.post { cleanup() }
        }

        // Starts the first attempt immediately; later attempts come only from the retry paths.
        attemptCapture()
    }

    // =====================================================================
    // View tree helpers
    // =====================================================================

    /** Grows [width] and [height] to the decor view size of the request's activity, if it is laid out. */
    private suspend fun measureDecorView(
        request: FrameCaptureRequest,
        width: Int,
        height: Int,
    ): Pair<Int, Int> {
        var maxWidth = width
        var maxHeight = height
        withContext(Dispatchers.Main) {
            // peekDecorView gives null when no decor view exists yet, and the decorView getter
            // then creates one.
            var decorView = request.activity.window.peekDecorView()
            if (decorView == null) {
                decorView = request.activity.window.decorView
            }
            // A decor view that is not laid out has zero size and leaves the inputs unchanged; for
            // example, 1080×1920 with a 1080×2400 decor becomes 1080×2400.
            if (decorView.width > 0 && decorView.height > 0) {
                maxWidth = maxOf(maxWidth, decorView.width)
                maxHeight = maxOf(maxHeight, decorView.height)
            }
        }
        return maxWidth to maxHeight
    }

    /** Screen position and size of [view]; the size stays zero while the view is not laid out. */
    private suspend fun locateView(view: View): Rect {
        var left = 0
        var top = 0
        var width = 0
        var height = 0
        withContext(Dispatchers.Main) {
            try {
                val location = IntArray(2)
                // Fills the array with the view's x and y position on screen.
                view.getLocationOnScreen(location)
                left = location[0]
                top = location[1]
                // The size is taken only when both dimensions are positive, so a view with zero
                // width gives an empty Rect at its screen position.
                if (view.width > 0 && view.height > 0) {
                    width = view.width
                    height = view.height
                }
            } catch (e: Exception) {
                // Keep the defaults when the view can't be located.
            }
        }
        // The result is right = left + width and bottom = top + height, so a view at (10, 20) of
        // size 100×50 gives Rect(10, 20, 110, 70).
        return Rect(left, top, left + width, top + height)
    }

    private suspend fun readSurfaceBitmap(surfaceView: SurfaceView): Bitmap? =
        withContext(Dispatchers.Main) { null }

    /** Captures all planned SurfaceViews in parallel and drops the ones that produced nothing. */
    private suspend fun captureSurfaceViews(
        plans: List<SurfaceViewRenderPlan>,
    ): List<Pair<CapturedSurface, SurfaceViewRenderPlan>> = coroutineScope {
        // Each plan is captured in its own child coroutine, and an exception in one cancels the
        // others and is rethrown by coroutineScope.
        plans.map { plan ->
            async {
                val captured = captureSurface(plan.surfaceView)
                // Null captures become null entries and are filtered out, and the remaining pairs
                // keep the order of the plans.
                if (captured != null) captured to plan else null
            }
        }.awaitAll().filterNotNull()
    }
}
