/*
 * Masks sensitive content in a captured screen bitmap by painting, blurring or blacking out
 * regions before the frame is used. applyOcclusionsAsync drives a fixed sequence of passes on one
 * Canvas over the frame's own bitmap: secure-window blackout, a per-activity rule, then
 * view-registry rects, legacy groups, Compose rects, per-frame rects, one-shot sensitive rects,
 * interval snapshots and keyboard placeholders. Each rect is mapped from window or screen
 * coordinates onto the canvas by scaleRectToCanvas or mapRectToWindow, depending on the capture
 * method string and whether the owning window is the activity's decor window. rectCache keeps the
 * last good rect per view so a later failed measurement can reuse it.
 */
package app.occlusion

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.autofill.CaptureRequest
import app.autofill.OcclusionEntry
import app.autofill.ScanMode
import app.autofill.SensitiveViewRegistry
import app.core.AppContext
import app.screenaction.gesture.GestureTarget
import app.screenshot.ScreenshotStateHolder
import com.uxcam.screenshot.ai.AITextOcclusionEngine
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class OcclusionRenderer(
    private val sensitiveViewRegistry: SensitiveViewRegistry,
    private val composeOcclusionRepository: ComposeOcclusionRepository,
    private val screenshotStateHolder: ScreenshotStateHolder,
    private val occlusionRulesRepository: OcclusionRulesRepository,
    private val textOcclusionEngine: AITextOcclusionEngine?,
    private val telemetry: OcclusionTelemetry,
    private val config: OcclusionConfig
) {

    /**
     * Fill used for every occlusion rect; its colour comes from config once, at construction.
     */
    private val overlayPaint = Paint().apply {
        color = config.overlayColor
        style = Paint.Style.FILL
    }

    /**
     * Opaque grey fill for the keyboard placeholder drawn by the inset and fallback keyboard
     * passes.
     */
    private val placeholderPaint = Paint().apply {
        color = 0xFFCCCCCC.toInt()
        style = Paint.Style.FILL
    }

    /**
     * Black anti-aliased paint for the "Keyboard" label centred in each placeholder.
     */
    private val textPaint = Paint().apply {
        color = 0xFF000000.toInt()
        isAntiAlias = true
        textSize = 16f
    }

    /**
     * Weakly keyed by view, so an entry goes away once its view is collected. toOcclusionRect
     * writes a fresh rect on each successful measurement and removes the entry when the view is
     * hidden or has moved to another root.
     */
    private val rectCache: WeakHashMap<View, OcclusionRect> = WeakHashMap()

    /**
     * Builds params synchronously from collectOccludedViews, sized to the activity's display
     * metrics in pixels.
     */
    fun createOcclusionParams(request: FrameCaptureRequest): OcclusionParams {
        val groups = collectOccludedViews(request)
        val metrics = request.activity.resources.displayMetrics
        return OcclusionParams(
            groups = groups,
            screenWidth = metrics.widthPixels.toFloat(),
            screenHeight = metrics.heightPixels.toFloat()
        )
    }

    /**
     * Same result as createOcclusionParams, but the view collection is moved onto the main thread
     * by fetchRects, so callers on any dispatcher can use it.
     */
    suspend fun createOcclusionParamsAsync(request: FrameCaptureRequest): OcclusionParams {
        val groups = fetchRects(request)
        val metrics = request.activity.resources.displayMetrics
        return OcclusionParams(
            groups = groups,
            screenWidth = metrics.widthPixels.toFloat(),
            screenHeight = metrics.heightPixels.toFloat()
        )
    }

    /**
     * Draws every occlusion pass onto the frame's bitmap in place and returns the same frame
     * object. A recycled or immutable bitmap cannot take a Canvas, so the frame is returned
     * untouched.
     */
    suspend fun applyOcclusionsAsync(
        frame: CapturedFrame,
        request: FrameCaptureRequest,
        occlusionParams: OcclusionParams? = null
    ): CapturedFrame = withContext(Dispatchers.Default) {
        val bitmap = frame.bitmap
        if (bitmap.isRecycled || !bitmap.isMutable) return@withContext frame
        val canvas = Canvas(bitmap)
        // Explicit params win over the ones captured with the frame; this merged value is used for
        // the refresh and legacy passes, while the view-based pass resolves its own source from
        // the raw argument.
        val params = occlusionParams ?: frame.occlusionParams

        // Runs first, so a secure window goes black before anything else is drawn; the later
        // passes still paint their rects over that black.
        drawSecureWindowBlack(canvas, request)
        // A rule is looked up by the activity's simple class name, trimmed; a blank name yields
        // null and skips the rule entirely.
        firstNonBlank(request.activity.javaClass.simpleName)
            ?.let { findOcclusionByName(it) }
            ?.let { applyOcclusion(canvas, bitmap, it, request.activity) }
        // Re-measures the tracked views so rectCache is current before the view-based pass reads
        // rects.
        refreshViewRects(params, request)
        drawViewBasedOcclusions(canvas, request, frame, occlusionParams, request.activity.javaClass.simpleName)
        drawLegacyOcclusions(canvas, request, frame, params)
        drawComposeOcclusions(canvas, request, frame)
        drawRectList(canvas, request, frame)
        drawSensitiveRects(canvas, request, frame)
        // A null snapshot, including when loading it throws, skips the interval pass.
        loadSnapshot()?.let { drawIntervalRects(canvas, request, frame, it) }
        // Keyboard placeholders are drawn last, so they sit on top of every other occlusion.
        drawInsetOcclusions(canvas, request, frame)
        frame
    }

    /**
     * For each root in the request, asks the registry for that root's sensitive entries and keeps
     * only the roots with at least one measurable rect. Group order follows request.viewRoots.
     */
    fun collectOccludedViews(
        request: FrameCaptureRequest
    ): List<ViewOcclusionGroup> {
        val groups = ArrayList<ViewOcclusionGroup>()
        request.viewRoots.forEach { target ->
            try {
                // A throw anywhere while handling one root skips that root only; the other roots
                // are still collected.
                val entries = sensitiveViewRegistry.getSnapshot(
                    CaptureRequest(target.view.rootView)
                )
                if (entries.isNotEmpty()) {
                    val rects = ArrayList<OcclusionRect>()
                    entries.forEach { entry ->
                        toOcclusionRect(entry, target)?.let { rects.add(it) }
                    }
                    if (rects.isNotEmpty()) {
                        groups.add(ViewOcclusionGroup(target, rects))
                    }
                }
            } catch (_: Exception) {
                return@forEach
            }
        }
        return groups
    }

    /**
     * Measures one registry entry against the window it was collected for and returns null when
     * the view should not be drawn. On a successful measurement, the result is written to
     * rectCache.
     */
    private fun toOcclusionRect(
        entry: OcclusionEntry,
        target: GestureTarget
    ): OcclusionRect? {
        val view = entry.view
        // A hidden view, or one now under a different root, has no valid rect; its cache entry is
        // dropped so a later failure cannot revive a stale position.
        if (!view.isShown || view.visibility != View.VISIBLE || view.rootView != target.view.rootView) {
            rectCache.remove(view)
            return null
        }

        val locationOnScreen = IntArray(2)
        val locationInWindow = IntArray(2)
        val root = target.view.rootView
        // If any location call throws, the last cached rect for this view is returned and logged,
        // or null when there is none.
        val (width, height) = try {
            view.getLocationOnScreen(locationOnScreen)
            view.getLocationInWindow(locationInWindow)
            root.getLocationOnScreen(IntArray(2))
            view.width to view.height
        } catch (_: Throwable) {
            return rectCache[view]?.also {
                Log.d(
                    "UXCam_Occlusion",
                    "[ViewBased] Using cached rect (location failure) view=${view.javaClass.name} id=${System.identityHashCode(view)} cached=${it.windowSpaceRect}"
                )
            }
        }
        // A zero or negative size keeps the previous cached rect, without replacing it, rather
        // than producing an empty occlusion.
        if (width <= 0 || height <= 0) return rectCache[view]

        // Screen-space rect, for example a 200x50 view at screen (40, 300) gives (40, 300, 240,
        // 350); PixelCopy frames from non-main windows are mapped from this.
        val rect = RectF(
            locationOnScreen[0].toFloat(),
            locationOnScreen[1].toFloat(),
            (locationOnScreen[0] + width).toFloat(),
            (locationOnScreen[1] + height).toFloat()
        )
        // Same size at the view's position inside its own window; this is the rect the view-based
        // pass scales onto the canvas.
        val windowRect = RectF(
            locationInWindow[0].toFloat(),
            locationInWindow[1].toFloat(),
            (locationInWindow[0] + width).toFloat(),
            (locationInWindow[1] + height).toFloat()
        )
        // The class name is only used for log output, so failing to read it falls back to a fixed
        // label.
        val className = try {
            view.javaClass.name
        } catch (_: Throwable) {
            "unknown"
        }
        // The identifier is the view's identity hash, which refreshViewRects later matches against
        // live views in the window trees.
        val result = OcclusionRect(
            identifier = System.identityHashCode(view),
            windowSpaceRect = windowRect,
            screenRect = rect,
            mode = entry.scanMode,
            viewClass = className
        )
        rectCache[view] = result
        return result
    }

    /**
     * Fills the whole canvas black when the activity window has FLAG_SECURE. Because `and` binds
     * tighter than `!=`, the test is (flags and FLAG_SECURE) != 0; a failure to read the window
     * attributes leaves the canvas as it is.
     */
    private fun drawSecureWindowBlack(
        canvas: Canvas,
        request: FrameCaptureRequest
    ) {
        try {
            val flags = request.activity.window.attributes.flags
            if (flags and WindowManager.LayoutParams.FLAG_SECURE != 0) {
                canvas.drawColor(Color.BLACK)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Applies a whole-screen rule: an overlay fills the canvas with the rule's colour, a blur
     * rewrites the bitmap's pixels, and the AI text rule paints over detected words when it is
     * enabled and an engine exists.
     */
    private suspend fun applyOcclusion(
        canvas: Canvas,
        bitmap: Bitmap,
        occlusion: UXCamOcclusion,
        activity: Activity
    ) {
        when (occlusion) {
            is UXCamOverlay -> {
                canvas.drawColor(occlusion.color)
                telemetry.logOcclusion("overlay", "color=${occlusion.color}")
            }
            is UXCamBlur -> withContext(Dispatchers.Default) {
                // The dp radius becomes pixels using densityDpi/160, and is then capped at 25. For
                // example, 10 dp at 480 dpi is 30 px, which is clamped to 25.
                val radiusPx = dpToPx(occlusion.blurRadius.toFloat(), activity)
                val sanitizedRadius = radiusPx.coerceAtMost(25f)
                // The CPU box blur runs whenever the GPU path is switched off, unavailable, or
                // reports that it did not process the bitmap.
                val processed =
                    if (config.gpuBlurEnabled && GpuBlur.isAvailable()) {
                        GpuBlur.blur(activity, bitmap, sanitizedRadius)
                    } else false
                if (!processed) {
                    boxBlur(bitmap, sanitizedRadius)
                    telemetry.logOcclusion("blur", "radius=${occlusion.blurRadius}, method=CPU")
                } else {
                    telemetry.logOcclusion("blur", "radius=${occlusion.blurRadius}, method=GPU")
                }
            }
            is UXCamAITextOcclusion -> {
                if (config.aiTextEnabled && textOcclusionEngine != null) {
                    withContext(Dispatchers.Default) {
                        drawTextOcclusion(canvas, bitmap, occlusion)
                    }
                } else {
                    telemetry.logOcclusion("ai_text", "disabled")
                }
            }
        }
    }

    /**
     * Suspends until the text engine calls back with word boxes or with an error. On success, each
     * non-empty box is filled with overlayPaint directly on the canvas.
     */
    private suspend fun drawTextOcclusion(
        canvas: Canvas,
        bitmap: Bitmap,
        occlusion: UXCamAITextOcclusion
    ) {
        withContext(Dispatchers.Default) {
            try {
                suspendCancellableCoroutine<Unit> { continuation ->
                    textOcclusionEngine?.detectTextBoundingBoxes(
                        bitmap,
                        occlusion.language,
                        { words ->
                            words.forEach { word ->
                                val rect = word.rect()
                                if (!rect.isEmpty) {
                                    canvas.drawRect(RectF(rect), overlayPaint)
                                }
                            }
                            // Both callbacks check isActive, so a second callback or a callback
                            // after cancellation does not resume the continuation a second time.
                            if (continuation.isActive) continuation.resume(Unit)
                        },
                        { _ ->
                            if (continuation.isActive) continuation.resume(Unit)
                        }
                    )
                }
            } catch (error: Exception) {
                // Errors are logged, and the frame keeps whatever was drawn before the failure.
                telemetry.logOcclusion("ai_text", "error: ${error.message}")
            }
        }
    }

    /**
     * Draws a grey labelled placeholder over each keyboard rect reported by the detector. A secure
     * window or an empty list stops here with a telemetry reason; any exception switches to
     * drawKeyboardFallback instead.
     */
    private suspend fun drawInsetOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame
    ) {
        try {
            if (request.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) {
                telemetry.logKeyboardSkipped("secure_window")
                return
            }
            val keyboardDetector = AppContext.getInstance().keyboardDetector()
            // The detector is queried on the main thread; Main.immediate avoids a re-dispatch when
            // the caller is already there.
            val rects = withContext(Dispatchers.Main.immediate) {
                keyboardDetector.keyboardRects(request)
            }
            if (rects.isEmpty()) {
                telemetry.logKeyboardSkipped("no_rects")
                return
            }
            val screenMethod = frame.metadata.captureMethod
            rects.forEach { rect ->
                val mapped = RectF(rect)
                // Each rect finds its owning window by centre or overlap, and is then scaled to
                // the canvas the same way as other window rects.
                val window = findWindowForRect(mapped, request.viewRoots)
                val scaled = scaleRectToCanvas(mapped, canvas, window, request, screenMethod)
                canvas.drawRect(scaled, placeholderPaint)
                drawKeyboardLabel(canvas, scaled)
            }
            telemetry.logKeyboardDrawn(rects.size, "insets")
        } catch (_: Exception) {
            telemetry.logInsetError()
            drawKeyboardFallback(canvas, request, frame)
        }
    }

    /**
     * Draws a full-width placeholder across the bottom of the canvas, as tall as the keyboard
     * height scaled to the canvas. For example, decor height 2400, canvas height 1200 and a 800 px
     * inset give a 400 px bar from y=800 to y=1200. A height of zero or less draws nothing.
     */
    private suspend fun drawKeyboardFallback(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame
    ) {
        try {
            val decorView = request.activity.findViewById<View>(android.R.id.content)!!.rootView
            val keyboardDetector = AppContext.getInstance().keyboardDetector()
            val insetPx = withContext(Dispatchers.Main.immediate) {
                keyboardDetector.keyboardHeight(request)
            }
            if (insetPx <= 0) {
                telemetry.logKeyboardSkipped("fallback_no_keyboard")
                return
            }
            val canvasWidth = canvas.width.toFloat()
            val canvasHeight = canvas.height.toFloat()
            // A decor view that has not been laid out reports 0, so the canvas size stands in; the
            // ratio then becomes 1, and scalingFactor is only used when the canvas height is also
            // 0.
            val decorWidthNative = if (decorView.width > 0) decorView.width else canvas.width
            val decorHeightNative = if (decorView.height > 0) decorView.height else canvas.height
            val canvasToNativeRatioY = if (decorHeightNative > 0) {
                canvasHeight / decorHeightNative
            } else {
                request.scalingFactor
            }
            val insetCanvas = (insetPx * canvasToNativeRatioY).toInt()
            // Clamped at 0 so a keyboard taller than the canvas fills it from the top rather than
            // starting above it.
            val top = (canvasHeight - insetCanvas).coerceAtLeast(0f)
            val target = RectF(0f, top, canvasWidth, canvasHeight)
            canvas.drawRect(target, placeholderPaint)
            drawKeyboardLabel(canvas, target)
            telemetry.logKeyboardDrawn(1, "decor_delta")
        } catch (_: Exception) {
        }
    }

    /**
     * Draws the rects attached to the frame itself. Rects lying wholly above or to the left of the
     * origin are skipped.
     */
    private fun drawRectList(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame
    ) {
        val rects = frame.occludeRects
        if (rects.isEmpty()) return
        try {
            val screenMethod = frame.metadata.captureMethod
            val mainWindowView = request.activity.window.decorView
            val mainWindow = request.viewRoots.firstOrNull {
                it.view.rootView == mainWindowView.rootView
            }

            rects.forEach { rect ->
                if (rect.right <= 0 || rect.bottom <= 0) return@forEach
                val rectF = RectF(rect)
                val targetWindow = findWindowForRect(rectF, request.viewRoots)
                val isOnMainWindow = targetWindow?.view?.rootView == mainWindowView.rootView

                // PixelCopy rects are taken relative to the main window and scaled by its size.
                // For other methods the rect is first made local to the main window, then scaled;
                // the LegacyDraw branch of scaleRectToCanvas adds that window's offset back.
                val finalRect = if (screenMethod == "PixelCopy") {
                    mapRectToWindow(rectF, canvas, request)
                } else {
                    val windowLeft = mainWindow?.rect?.left?.toFloat() ?: 0f
                    val windowTop = mainWindow?.rect?.top?.toFloat() ?: 0f
                    val localRect = RectF(
                        rectF.left - windowLeft,
                        rectF.top - windowTop,
                        rectF.right - windowLeft,
                        rectF.bottom - windowTop
                    )
                    scaleRectToCanvas(localRect, canvas, mainWindow, request, screenMethod)
                }
                canvas.drawRect(finalRect, overlayPaint)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Draws the tracker snapshot's interval rects, then its plain rects, both relative to the main
     * window. A failure on one rect skips only that rect.
     */
    private fun drawIntervalRects(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame,
        snapshot: OcclusionSnapshot
    ) {
        val screenMethod = frame.metadata.captureMethod
        snapshot.intervals.forEach { interval ->
            try {
                val windowRect = RectF(interval.rect)
                val finalRect = mapRectToWindow(windowRect, canvas, request)
                canvas.drawRect(finalRect, overlayPaint)
            } catch (_: Exception) {
                return@forEach
            }
        }
        snapshot.rects.forEach { rect ->
            try {
                val windowRect = RectF(rect)
                val finalRect = mapRectToWindow(windowRect, canvas, request)
                canvas.drawRect(finalRect, overlayPaint)
            } catch (_: Exception) {
                return@forEach
            }
        }
    }

    /**
     * Draws rects reported for Compose content, whose coordinates are offset by their parent's
     * position. The owning window is matched through the weakly held view; once that view is gone,
     * no window matches and the rect is treated as on the main window.
     */
    private fun drawComposeOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame
    ) {
        try {
            val occlusions = composeOcclusionRepository.occlusions
            val screenMethod = frame.metadata.captureMethod
            occlusions.forEach { occ ->
                val hasParent = occ.parentX != 0f || occ.parentY != 0f
                val targetWindow = request.viewRoots.find { it.view.rootView == occ.view.get()?.rootView }
                val mainWindow = request.activity.window.decorView
                val isOnMainWindow = targetWindow == null || targetWindow.view.rootView == mainWindow.rootView

                val windowSpaceRect = RectF(
                    occ.x + occ.parentX,
                    occ.y + occ.parentY,
                    occ.right + occ.parentX,
                    occ.bottom + occ.parentY
                )

                // Only rects with a parent on the main window are made local to it by subtracting
                // its origin. With no matching window, the origin is taken as (0, 0).
                val localRect = if (hasParent && isOnMainWindow) {
                    val windowLeft = targetWindow?.rect?.left?.toFloat() ?: 0f
                    val windowTop = targetWindow?.rect?.top?.toFloat() ?: 0f
                    RectF(
                        windowSpaceRect.left - windowLeft,
                        windowSpaceRect.top - windowTop,
                        windowSpaceRect.right - windowLeft,
                        windowSpaceRect.bottom - windowTop
                    )
                } else {
                    windowSpaceRect
                }

                // For PixelCopy, a rect on another window is mapped relative to the main window
                // from its full window-space position rather than its local one.
                val finalRect = if (screenMethod == "PixelCopy" && !isOnMainWindow) {
                    mapRectToWindow(windowSpaceRect, canvas, request)
                } else {
                    scaleRectToCanvas(localRect, canvas, targetWindow, request, screenMethod)
                }
                canvas.drawRect(finalRect, overlayPaint)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Draws the rects held by the shared screenshot state once and then consumes them. The finally
     * block, like the empty-list path, clears the rects and resets the occlusion flag even when
     * drawing throws, so each set is used for a single frame.
     */
    private fun drawSensitiveRects(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame
    ) {
        val rects = screenshotStateHolder.sensitiveRects
        if (rects == null || rects.isEmpty()) {
            screenshotStateHolder.clearSensitiveRects()
            screenshotStateHolder.setOcclusionState(false)
            return
        }
        try {
            val screenMethod = frame.metadata.captureMethod
            val mainWindowView = request.activity.window.decorView

            // Null entries and rects lying wholly above or to the left of the origin are skipped.
            rects.forEach { rect ->
                if (rect == null || rect.right <= 0 || rect.bottom <= 0) return@forEach

                val rectF = RectF(rect)
                val targetWindow = findWindowForRect(rectF, request.viewRoots)
                val isOnMainWindow = targetWindow == null || targetWindow.view.rootView == mainWindowView.rootView

                val finalRect = if (screenMethod == "PixelCopy" && !isOnMainWindow) {
                    mapRectToWindow(rectF, canvas, request)
                } else {
                    scaleRectToCanvas(rectF, canvas, targetWindow, request, screenMethod)
                }
                canvas.drawRect(finalRect, overlayPaint)
            }
        } catch (_: Exception) {
        } finally {
            screenshotStateHolder.clearSensitiveRects()
            screenshotStateHolder.setOcclusionState(false)
        }
    }

    /**
     * Draws the legacy groups carried in the params and reports how many groups and rects were
     * drawn. Fallback groups are counted as hidden but their rects are still drawn.
     */
    private fun drawLegacyOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame,
        occlusionParams: OcclusionParams?
    ) {
        try {
            val groups = occlusionParams?.legacyGroups
            if (groups == null || groups.isEmpty()) return

            val screenMethod = frame.metadata.captureMethod
            var drawn = 0
            var hidden = 0
            groups.forEach { group ->
                if (group.isFallback) hidden++
                group.rects.forEach { rect ->
                    val finalRect = when (screenMethod) {
                        "PixelCopy" -> mapRectToWindow(rect, canvas, request)
                        "LegacyDraw" -> {
                            val targetWindow = findWindowForRect(rect, request.viewRoots)
                            val localRect = if (targetWindow != null) {
                                RectF(
                                    rect.left - targetWindow.rect.left,
                                    rect.top - targetWindow.rect.top,
                                    rect.right - targetWindow.rect.left,
                                    rect.bottom - targetWindow.rect.top
                                )
                            } else {
                                rect
                            }
                            scaleRectToCanvas(localRect, canvas, targetWindow, request, screenMethod)
                        }
                        else -> mapRectToWindow(rect, canvas, request)
                    }
                    canvas.drawRect(finalRect, overlayPaint)
                    drawn++
                }
            }
            if (hidden > 0) {
                telemetry.logHiddenGroups(hidden)
            }
            telemetry.logLegacyDrawn(groups.size, drawn)
        } catch (_: Exception) {
        }
    }

    // Refreshes the cached rects of the tracked views on the main thread.
    private suspend fun refreshViewRects(
        occlusionParams: OcclusionParams?,
        request: FrameCaptureRequest
    ) {
        // Holders live outside the main-thread block; each rect is matched to its live view by
        // identity hash across all window trees. Only views the registry still lists for that root
        // are re-measured, and toOcclusionRect updates rectCache as it runs.
        var target: GestureTarget? = null
        var entries: Set<OcclusionEntry> = emptySet()
        var view: View? = null
        withContext(Dispatchers.Main.immediate) {
            occlusionParams?.groups?.forEach { group ->
                target = group.target
                entries = sensitiveViewRegistry.getSnapshot(CaptureRequest(group.target.view.rootView))
                group.rects.forEach { rect ->
                    view = findViewInWindows(rect.identifier, request.viewRoots)
                    val entry = entries.firstOrNull { it.view === view } ?: return@forEach
                    target?.let { toOcclusionRect(entry, it) }
                }
            }
        }
    }

    /**
     * Drops rects covered by another window, according to shouldFilterRect, and removes any group
     * left with no rects. Input order is kept.
     */
    private fun filterOccludedRects(
        groups: List<ViewOcclusionGroup>,
        request: FrameCaptureRequest,
        keyboard: List<RectF>,
        screenMethod: String
    ): List<ViewOcclusionGroup> {
        if (groups.isEmpty()) return emptyList()

        return groups.mapNotNull { group ->
            val rects = group.rects.mapNotNull { rect ->
                if (shouldFilterRect(rect.screenRect, group.target, request.viewRoots, keyboard, rect, request.activity.javaClass.simpleName, screenMethod)) {
                    null
                } else {
                    rect
                }
            }
            if (rects.isEmpty()) null else ViewOcclusionGroup(
                group.target,
                rects
            )
        }
    }

    /**
     * Returns true when a rect should not be drawn. That is when the rect is empty, or when a
     * window listed after the origin in windowTargets, with a fully opaque colour background,
     * covers at least 98% of its area. For example, a 100x100 rect overlapped by 9800 px² gives
     * 0.98 and is filtered.
     */
    private fun shouldFilterRect(
        windowRect: RectF,
        originWindow: GestureTarget,
        windowTargets: List<GestureTarget>,
        keyboard: List<RectF>,
        rect: OcclusionRect,
        activityName: String,
        screenMethod: String
    ): Boolean {
        if (windowRect.isEmpty) {
            return true
        }

        val originIndex = windowTargets.indexOfFirst {
            it.view.rootView == originWindow.view.rootView
        }
        // If the origin window is not in the list, there is nothing to compare against and the
        // rect is kept.
        if (originIndex == -1) {
            return false
        }
        val originToken = try {
            originWindow.layoutParams.token
        } catch (_: Throwable) {
            null
        }

        // Only windows after the origin's index are tested as possible covers.
        for (idx in originIndex + 1 until windowTargets.size) {
            val overlay = windowTargets[idx]
            if (!isOpaqueBackground(overlay)) continue
            val overlayType = try {
                overlay.layoutParams.type
            } catch (_: Throwable) {
                0
            }
            // A type of 0, which also results from a failed read, is never treated as covering.
            if (overlayType == 0) continue
            if (overlayType == WindowManager.LayoutParams.TYPE_BASE_APPLICATION &&
                overlay.view.rootView == originWindow.view.rootView
            ) continue
            val overlayToken = try {
                overlay.layoutParams.token
            } catch (_: Throwable) {
                null
            }
            // Under PixelCopy, a window with a different non-null token from the origin cannot
            // hide the rect, so it is skipped.
            if (originToken != null && overlayToken != null &&
                originToken !== overlayToken &&
                screenMethod == "PixelCopy"
            ) {
                continue
            }
            // For a keyboard window, its own bounds are not used; the rect is tested against each
            // detected keyboard inset instead, with the same 98% threshold. A keyboard window
            // never falls through to the bounds test below.
            if (isKeyboardWindow(overlay)) {
                if (keyboard.isNotEmpty()) {
                    val areaSource = windowRect.width() * windowRect.height()
                    if (areaSource > 0f) {
                        keyboard.forEach { inset ->
                            val intersection = RectF()
                            if (intersection.setIntersect(windowRect, inset)) {
                                val intersectionArea = intersection.width() * intersection.height()
                                if (intersectionArea / areaSource >= 0.98f) {
                                    Log.d(
                                        "UXCam_Occlusion",
                                        "[ViewBased] Filtered IME coverage activity=$activityName view=${rect.viewClass} id=${rect.identifier} rect=$windowRect overlay=$keyboard"
                                    )
                                    return true
                                }
                            }
                        }
                    }
                }
                continue
            }
            val overlayBounds = overlay.rect
            val overlayRect = RectF(overlayBounds)
            val intersection = RectF()
            if (intersection.setIntersect(windowRect, overlayRect)) {
                val originArea = windowRect.width() * windowRect.height()
                if (originArea > 0f) {
                    val intersectionArea = intersection.width() * intersection.height()
                    val ratio = intersectionArea / originArea
                    if (ratio >= 0.98f) {
                        Log.d(
                            "UXCam_Occlusion",
                            "[ViewBased] Filtered by later root activity=$activityName view=${rect.viewClass} id=${rect.identifier} rect=$windowRect laterWin=$overlayBounds ratio=$ratio"
                        )
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * True only for input-method and input-method-dialog window types; if reading the type fails,
     * the window is not a keyboard.
     */
    private fun isKeyboardWindow(target: GestureTarget): Boolean {
        val type = try {
            target.layoutParams.type
        } catch (_: Throwable) {
            return false
        }
        return type == WindowManager.LayoutParams.TYPE_INPUT_METHOD ||
            type == WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG
    }

    /**
     * Opaque only when the root view's background is a ColorDrawable at full alpha; any other
     * drawable, or none, counts as see-through.
     */
    private fun isOpaqueBackground(target: GestureTarget): Boolean {
        val background = target.view.background ?: return false
        return background is ColorDrawable && background.alpha == 255
    }

    /**
     * Picks the window for a rect in three steps. First, the first target whose bounds contain the
     * rect's centre. Otherwise, the target with the largest overlap, the earliest on ties. If
     * nothing overlaps, the last target. Returns null only when the list is empty.
     */
    private fun findWindowForRect(
        rect: RectF,
        windowTargets: List<GestureTarget>
    ): GestureTarget? {
        if (windowTargets.isEmpty()) {
            return null
        }

        val centerX = rect.centerX()
        val centerY = rect.centerY()

        windowTargets.firstOrNull { target ->
            target.rect.contains(centerX.toInt(), centerY.toInt())
        }?.let { return it }

        var bestTarget: GestureTarget? = null
        var bestIntersect = -1f

        windowTargets.forEach { target ->
            val intersectLeft = max(rect.left, target.rect.left.toFloat())
            val intersectTop = max(rect.top, target.rect.top.toFloat())
            val intersectRight = min(rect.right, target.rect.right.toFloat())
            val intersectBottom = min(rect.bottom, target.rect.bottom.toFloat())

            val intersectWidth = (intersectRight - intersectLeft).coerceAtLeast(0f)
            val intersectHeight = (intersectBottom - intersectTop).coerceAtLeast(0f)
            val intersectArea = intersectWidth * intersectHeight

            if (intersectArea > bestIntersect) {
                bestIntersect = intersectArea
                bestTarget = target
            }
        }

        if (bestIntersect > 0f) {
            return bestTarget
        }
        return windowTargets.lastOrNull()
    }

    /**
     * Searches each window tree in order and returns the first view whose identity hash equals the
     * identifier.
     */
    private fun findViewInWindows(identifier: Int, windowTargets: List<GestureTarget>): View? {
        windowTargets.forEach { target ->
            findViewInTree(identifier, target.view)?.let { return it }
        }
        return null
    }

    /**
     * Depth-first, pre-order search; a child that throws while being read or searched is skipped
     * and the scan continues with its siblings.
     */
    private fun findViewInTree(identifier: Int, view: View): View? {
        if (System.identityHashCode(view) == identifier) {
            return view
        }
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (index in 0 until childCount) {
                try {
                    findViewInTree(identifier, view.getChildAt(index))?.let { return it }
                } catch (_: Exception) {
                }
            }
        }
        return null
    }

    /**
     * Returns the first argument that is neither null nor blank, trimmed; null if there is none.
     */
    private fun firstNonBlank(vararg values: String?): String? {
        val value = values.firstOrNull { it != null && !it.isBlank() }
        return value?.trim()
    }

    /**
     * Scales a window rect onto the canvas, clamps it inside, and grows a collapsed side to at
     * least 1 px. The source size is the main window for PixelCopy, the furthest right and bottom
     * edges across all roots for LegacyDraw, and the canvas itself otherwise. Example: PixelCopy,
     * window 1080x2400, canvas 540x1200, rect (100, 200, 300, 400) becomes (50, 100, 150, 200).
     */
    private fun scaleRectToCanvas(
        windowRect: RectF,
        canvas: Canvas,
        targetWindow: GestureTarget?,
        request: FrameCaptureRequest,
        screenMethod: String
    ): RectF {
        val canvasWidth = canvas.width.toFloat()
        val canvasHeight = canvas.height.toFloat()

        var nativeWidth: Float
        var nativeHeight: Float

        if (screenMethod == "PixelCopy") {
            val (windowWidth, windowHeight) = windowSize(request, canvasWidth, canvasHeight)
            nativeWidth = windowWidth
            nativeHeight = windowHeight

            val nativeIsLandscape = nativeWidth > nativeHeight
            val canvasIsLandscape = canvasWidth > canvasHeight
            // If the window and canvas orientations disagree, window sizes are stale, so the
            // canvas size is used and the scale becomes 1.
            if (nativeIsLandscape != canvasIsLandscape) {
                nativeWidth = canvasWidth
                nativeHeight = canvasHeight
            }
        } else if (screenMethod == "LegacyDraw" && request.viewRoots.isNotEmpty()) {
            var maxRight = 0
            var maxBottom = 0
            request.viewRoots.forEach { target ->
                maxRight = max(maxRight, target.rect.right)
                maxBottom = max(maxBottom, target.rect.bottom)
            }
            nativeWidth = maxRight.toFloat()
            nativeHeight = maxBottom.toFloat()
        } else {
            nativeWidth = canvasWidth
            nativeHeight = canvasHeight
        }

        // A zero source size falls back to a scale of 1 rather than dividing by zero.
        val scaleX = if (nativeWidth > 0f) canvasWidth / nativeWidth else 1f
        val scaleY = if (nativeHeight > 0f) canvasHeight / nativeHeight else 1f

        val scaledRect = when (screenMethod) {
            "PixelCopy" -> {
                RectF(
                    windowRect.left * scaleX,
                    windowRect.top * scaleY,
                    windowRect.right * scaleX,
                    windowRect.bottom * scaleY
                )
            }
            "LegacyDraw" -> {
                // LegacyDraw rects arrive local to their window, so the window's screen origin is
                // added back before scaling.
                val offsetX = targetWindow?.rect?.left?.toFloat() ?: 0f
                val offsetY = targetWindow?.rect?.top?.toFloat() ?: 0f
                RectF(
                    (windowRect.left + offsetX) * scaleX,
                    (windowRect.top + offsetY) * scaleY,
                    (windowRect.right + offsetX) * scaleX,
                    (windowRect.bottom + offsetY) * scaleY
                )
            }
            else -> {
                RectF(
                    windowRect.left * scaleX,
                    windowRect.top * scaleY,
                    windowRect.right * scaleX,
                    windowRect.bottom * scaleY
                )
            }
        }

        var left = scaledRect.left.coerceIn(0f, canvasWidth)
        var top = scaledRect.top.coerceIn(0f, canvasHeight)
        var right = scaledRect.right.coerceIn(0f, canvasWidth)
        var bottom = scaledRect.bottom.coerceIn(0f, canvasHeight)

        if (right < left) right = left
        if (bottom < top) bottom = top

        // A side collapsed by clamping is rebuilt with its scaled size, at least 1 px, centred on
        // the clamped edge and kept on the canvas. For example, left = right = 600 on a 540-wide
        // canvas clamps to 540 and becomes 539..540.
        if (right == left || bottom == top) {
            val width = (windowRect.right - windowRect.left).coerceAtLeast(0f) * scaleX
            val height = (windowRect.bottom - windowRect.top).coerceAtLeast(0f) * scaleY
            val finalWidth = width.coerceAtLeast(1f).coerceAtMost(canvasWidth)
            val finalHeight = height.coerceAtLeast(1f).coerceAtMost(canvasHeight)
            if (right == left) {
                left = (left - finalWidth / 2f).coerceIn(0f, canvasWidth - finalWidth)
                right = left + finalWidth
            }
            if (bottom == top) {
                top = (top - finalHeight / 2f).coerceIn(0f, canvasHeight - finalHeight)
                bottom = top + finalHeight
            }
        }

        return RectF(left, top, right, bottom)
    }

    /**
     * Maps a rect relative to the main window: subtract the window's origin, then scale by canvas
     * size over window size, then clamp inside the canvas. If the main window is not among the
     * view roots, the rect is returned unchanged and unclamped.
     */
    private fun mapRectToWindow(
        windowRect: RectF,
        canvas: Canvas,
        request: FrameCaptureRequest
    ): RectF {
        val canvasWidth = canvas.width.toFloat()
        val canvasHeight = canvas.height.toFloat()

        // peekDecorView avoids creating a decor view; decorView is only read when none exists yet.
        val window = request.activity.window.peekDecorView() ?: request.activity.window.decorView
        val foundTarget = request.viewRoots.find { it.view.rootView == window.rootView }

        if (foundTarget == null) {
            return windowRect
        }

        val winLeft = foundTarget.rect.left.toFloat()
        val winTop = foundTarget.rect.top.toFloat()
        val winWidth = (foundTarget.rect.right - foundTarget.rect.left).toFloat()
        val winHeight = (foundTarget.rect.bottom - foundTarget.rect.top).toFloat()

        val scaleX = if (winWidth > 0f) canvasWidth / winWidth else 1f
        val scaleY = if (winHeight > 0f) canvasHeight / winHeight else 1f

        val scaledRect = RectF(
            (windowRect.left - winLeft) * scaleX,
            (windowRect.top - winTop) * scaleY,
            (windowRect.right - winLeft) * scaleX,
            (windowRect.bottom - winTop) * scaleY
        )

        var left = scaledRect.left.coerceIn(0f, canvasWidth)
        var top = scaledRect.top.coerceIn(0f, canvasHeight)
        var right = scaledRect.right.coerceIn(0f, canvasWidth)
        var bottom = scaledRect.bottom.coerceIn(0f, canvasHeight)

        // Inverted edges after clamping collapse to a zero-size rect; unlike scaleRectToCanvas, no
        // 1 px minimum is applied.
        if (right < left) right = left
        if (bottom < top) bottom = top

        return RectF(left, top, right, bottom)
    }

    private fun drawKeyboardLabel(canvas: Canvas, rect: RectF) {
        val text = "Keyboard"
        val x = rect.centerX() - textPaint.measureText(text) / 2f
        // Centres the text vertically: ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline to the rect's middle.
        val y = rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f
        canvas.drawText(text, x, y, textPaint)
    }

    /**
     * Runs collectOccludedViews on the main thread and returns its groups in a fresh mutable list.
     */
    private suspend fun fetchRects(
        request: FrameCaptureRequest
    ): MutableList<ViewOcclusionGroup> {
        val result = ArrayList<ViewOcclusionGroup>()
        withContext(Dispatchers.Main.immediate) {
            val groups = collectOccludedViews(request)
            result.addAll(groups)
        }
        return result
    }

    /**
     * Returns keyboard rects shifted by the main window's origin, so shouldFilterRect can compare
     * them with view screen rects. Any failure, or no rects, gives an empty list.
     */
    private suspend fun fetchKeyboardRects(
        request: FrameCaptureRequest
    ): List<RectF> {
        val rects = try {
            val keyboardDetector = AppContext.getInstance().keyboardDetector()
            withContext(Dispatchers.Main.immediate) {
                keyboardDetector.keyboardRects(request)
            }
        } catch (_: Throwable) {
            return emptyList()
        }
        return try {
            if (rects.isEmpty()) return emptyList()
            val decorView = request.activity.window.decorView
            val mainWindow = request.viewRoots.firstOrNull { it.view.rootView == decorView.rootView }
            val offsetX = mainWindow?.rect?.left?.toFloat() ?: 0f
            val offsetY = mainWindow?.rect?.top?.toFloat() ?: 0f
            rects.map { rect ->
                RectF(
                    rect.left + offsetX,
                    rect.top + offsetY,
                    rect.right + offsetX,
                    rect.bottom + offsetY
                )
            }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    private fun loadSnapshot(): OcclusionSnapshot? {
        return try {
            AppContext.getInstance().intervalTracker().snapshot()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Standard density conversion: densityDpi/160 pixels per dp, so 10 dp at 320 dpi is 20 px.
     */
    private fun dpToPx(dp: Float, context: Context): Float {
        return context.resources.displayMetrics.densityDpi / 160f * dp
    }

    /**
     * A repository failure is treated as no rule for that name.
     */
    private fun findOcclusionByName(name: String): UXCamOcclusion? {
        return try {
            occlusionRulesRepository.getOcclusion(name)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns a new frame that shares the same bitmap and other fields, with the timestamp moved
     * by offset and the adjusted flag set.
     */
    private fun withOffset(
        frame: CapturedFrame,
        offset: Long,
        adjusted: Boolean
    ): CapturedFrame {
        return CapturedFrame(
            frame.bitmap,
            frame.source,
            frame.metadata.copy(
                timestamp = frame.metadata.timestamp + offset,
                adjusted = adjusted
            ),
            frame.occludeRects,
            frame.occlusionParams,
            frame.attributes
        )
    }

    /**
     * Gives the main window's size when it is among the roots and both sides are positive;
     * otherwise, or on any exception, gives the fallback size.
     */
    private fun windowSize(
        request: FrameCaptureRequest,
        fallbackWidth: Float,
        fallbackHeight: Float
    ): Pair<Float, Float> {
        return try {
            val decor = request.activity.window.peekDecorView() ?: request.activity.window.decorView
            val target = request.viewRoots.firstOrNull { it.view.rootView == decor.rootView }
            if (target != null) {
                val width = (target.rect.right - target.rect.left).toFloat()
                val height = (target.rect.bottom - target.rect.top).toFloat()
                if (width > 0f && height > 0f) {
                    width to height
                } else {
                    fallbackWidth to fallbackHeight
                }
            } else {
                fallbackWidth to fallbackHeight
            }
        } catch (_: Exception) {
            fallbackWidth to fallbackHeight
        }
    }

    /**
     * Draws the registry-based view rects after filtering out covered ones. Groups come from
     * explicit params, else from non-empty params stored on the frame, else from a live collection
     * on the main thread.
     */
    private suspend fun drawViewBasedOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame,
        occlusionParams: OcclusionParams?,
        screenName: String
    ) {
        val screenMethod = frame.metadata.captureMethod
        val groups = if (occlusionParams == null) {
            val frameParams = frame.occlusionParams
            if (frameParams?.groups != null && frameParams.groups.isNotEmpty()) {
                frameParams.groups
            } else {
                fetchRects(request)
            }
        } else {
            occlusionParams.groups
        }
        // A keyboard lookup failure only turns off the keyboard-coverage check; filtering by the
        // other windows still runs.
        val keyboard = try {
            fetchKeyboardRects(request)
        } catch (_: Throwable) {
            emptyList()
        }
        val filteredGroups = filterOccludedRects(
            groups, request, keyboard, screenMethod
        )

        if (filteredGroups.isEmpty()) return

        filteredGroups.forEach { group ->
            val targetWindow = group.target
            val windowLeft = targetWindow.rect.left.toFloat()
            val windowTop = targetWindow.rect.top.toFloat()

            val isOnMainWindow = targetWindow.view.rootView == request.activity.window.decorView.rootView

            group.rects.forEach { rect ->
                val windowRect = rect.screenRect

                // A PixelCopy rect on a window other than the main one is placed from its screen
                // rect relative to the main window; every other rect is scaled from its own
                // window-space rect.
                val target = when {
                    screenMethod == "PixelCopy" && !isOnMainWindow -> {
                        mapRectToWindow(windowRect, canvas, request)
                    }
                    else -> {
                        val localRect = RectF(rect.windowSpaceRect)
                        scaleRectToCanvas(localRect, canvas, targetWindow, request, screenMethod)
                    }
                }

                canvas.drawRect(target, overlayPaint)

                rect.mode
                @Suppress("UNUSED_VARIABLE")
                val scanMode: ScanMode = ScanMode.MANUAL
            }
        }
    }

    /**
     * Blurs the bitmap in place with a triangle-weighted running sum, one horizontal pass into
     * separate r, g, b arrays and one vertical pass back into the pixels. The original alpha of
     * each pixel is kept. A radius that rounds below 1 leaves the bitmap unchanged.
     */
    private fun boxBlur(bitmap: Bitmap, radius: Float) {
        val rise = Math.round(radius)
        if (rise < 1) return

        val w = bitmap.width
        val h = bitmap.height
        val pixelsLength = w * h
        val pixels = IntArray(pixelsLength)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

        val wm = w - 1
        val hm = h - 1
        // div is the window width and divsum the total kernel weight, (radius+1)². With radius 2,
        // div is 5, the weights are 1,2,3,2,1, and divsum is 9.
        val div = (rise shl 1) + 1

        val r = IntArray(pixelsLength)
        val g = IntArray(pixelsLength)
        val b = IntArray(pixelsLength)

        val vmin = IntArray(max(w, h))
        var divsum = ((div + 1) shr 1)
        divsum *= divsum
        // Lookup table turning a weighted sum into an average; a sum of at most 255*divsum always
        // has an entry.
        val dv = IntArray(256 * divsum)
        for (i in dv.indices) {
            dv[i] = i / divsum
        }

        // Ring buffer holding the channel values currently inside the window; stackpointer marks
        // its centre.
        val stack = Array(div) { IntArray(3) }

        val rPlus1 = rise + 1

        var yw = 0
        var yi = 0

        for (y in 0 until h) {
            var rinsum = 0
            var ginsum = 0
            var binsum = 0
            var routsum = 0
            var goutsum = 0
            var boutsum = 0
            var rsum = 0
            var gsum = 0
            var bsum = 0
            // Seeds the window for this row. Positions before the first pixel repeat column 0, and
            // each sample is weighted by radius+1 minus its distance from the centre.
            for (i in -rise..rise) {
                val xi = min(wm, max(i, 0))
                val p = pixels[yi + xi]
                val sir = stack[i + rise]
                sir[0] = p and 0xff0000 shr 16
                sir[1] = p and 0x00ff00 shr 8
                sir[2] = p and 0x0000ff
                val rbs = rPlus1 - abs(i)
                rsum += sir[0] * rbs
                gsum += sir[1] * rbs
                bsum += sir[2] * rbs
                // The in sums hold the samples to the right of the centre, and the out sums hold
                // the centre and those to its left. Moving the window shifts weight from the in
                // sums to the out sums without re-summing.
                if (i > 0) {
                    rinsum += sir[0]
                    ginsum += sir[1]
                    binsum += sir[2]
                } else {
                    routsum += sir[0]
                    goutsum += sir[1]
                    boutsum += sir[2]
                }
            }
            var stackpointer = rise

            for (x in 0 until w) {
                r[yi] = dv[rsum]
                g[yi] = dv[gsum]
                b[yi] = dv[bsum]

                rsum -= routsum
                gsum -= goutsum
                bsum -= boutsum

                val stackStart = (stackpointer - rise + div) % div
                val sir = stack[stackStart]

                routsum -= sir[0]
                goutsum -= sir[1]
                boutsum -= sir[2]

                if (y == 0) {
                    // Right-edge indices, clamped to the last column, are computed on the first
                    // row and reused for every row.
                    vmin[x] = min(x + rise + 1, wm)
                }
                val p = pixels[yw + vmin[x]]

                sir[0] = p and 0xff0000 shr 16
                sir[1] = p and 0x00ff00 shr 8
                sir[2] = p and 0x0000ff

                rinsum += sir[0]
                ginsum += sir[1]
                binsum += sir[2]

                rsum += rinsum
                gsum += ginsum
                bsum += binsum

                stackpointer = (stackpointer + 1) % div
                val newSir = stack[stackpointer % div]

                routsum += newSir[0]
                goutsum += newSir[1]
                boutsum += newSir[2]

                rinsum -= newSir[0]
                ginsum -= newSir[1]
                binsum -= newSir[2]

                yi++
            }
            yw += w
        }
        for (x in 0 until w) {
            var rinsum = 0
            var ginsum = 0
            var binsum = 0
            var routsum = 0
            var goutsum = 0
            var boutsum = 0
            var rsum = 0
            var gsum = 0
            var bsum = 0
            // Starts at -radius rows; max(0, yp) repeats row 0 for positions above the top edge.
            var yp = -rise * w
            for (i in -rise..rise) {
                val yi = max(0, yp) + x
                val sir = stack[i + rise]
                sir[0] = r[yi]
                sir[1] = g[yi]
                sir[2] = b[yi]
                val rbs = rPlus1 - abs(i)
                rsum += r[yi] * rbs
                gsum += g[yi] * rbs
                bsum += b[yi] * rbs
                if (i > 0) {
                    rinsum += sir[0]
                    ginsum += sir[1]
                    binsum += sir[2]
                } else {
                    routsum += sir[0]
                    goutsum += sir[1]
                    boutsum += sir[2]
                }
                if (i < hm) {
                    yp += w
                }
            }
            var yi = x
            var stackpointer = rise
            for (y in 0 until h) {
                // Keeps the source alpha byte and replaces only the colour channels with the
                // blurred averages.
                val alpha = pixels[yi] and -0x1000000
                pixels[yi] = alpha or (dv[rsum] shl 16) or (dv[gsum] shl 8) or dv[bsum]

                rsum -= routsum
                gsum -= goutsum
                bsum -= boutsum

                val stackStart = (stackpointer - rise + div) % div
                val sir = stack[stackStart]

                routsum -= sir[0]
                goutsum -= sir[1]
                boutsum -= sir[2]

                if (x == 0) {
                    // vmin is reused here to hold clamped row offsets, filled on column 0 and
                    // reused by later columns; the horizontal pass has already finished with it.
                    vmin[y] = min(y + rPlus1, hm) * w
                }
                val p = x + vmin[y]

                sir[0] = r[p]
                sir[1] = g[p]
                sir[2] = b[p]

                rinsum += sir[0]
                ginsum += sir[1]
                binsum += sir[2]

                rsum += rinsum
                gsum += ginsum
                bsum += binsum

                stackpointer = (stackpointer + 1) % div
                val newSir = stack[stackpointer]

                routsum += newSir[0]
                goutsum += newSir[1]
                boutsum += newSir[2]

                rinsum -= newSir[0]
                ginsum -= newSir[1]
                binsum -= newSir[2]

                yi += w
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    companion object
}
