package capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import app.occlusion.CaptureConfig
import app.occlusion.CaptureMethod
import app.occlusion.FrameCaptureRequest
import app.occlusion.CaptureTelemetry
import app.occlusion.CapturedFrame
import app.occlusion.FrameMetadata
import app.occlusion.FrameProcessor
import app.occlusion.OcclusionGroup
import app.occlusion.OcclusionRect
import app.occlusion.ScrollDelta
import app.occlusion.ScrollPosition
import app.occlusion.ScrollSnapshot
import app.surfaces.SurfaceViewFinder
import app.screenaction.gesture.GestureTarget
import app.util.isActivityGone
import kotlin.coroutines.resume
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class PixelCopyCapturer(
    private val telemetry: CaptureTelemetry,
    private val config: CaptureConfig
) : FrameProcessor {

    private val handlerThreadLazy = lazy { HandlerThread("PixelCopyThread").also { it.start() } }
    private val handlerThread: HandlerThread by handlerThreadLazy
    private val handler by lazy { Handler(handlerThread.looper) }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** Render plans from the last SurfaceView capture. */
    @Volatile
    private var cachedViewRootPlans: List<SurfaceViewRenderPlan>? = null

    /** Identity hashes of WebViews seen in an earlier capture. */
    @Volatile
    private var fallbackWebViewHashes: Set<Int>? = null

    /** Clears cached state and stops the copy thread if it was started. */
    fun resetState() {
        cachedViewRootPlans = null
        fallbackWebViewHashes = null
        if (handlerThreadLazy.isInitialized() && handlerThread.isAlive) {
            handlerThread.quitSafely()
        }
    }

    /**
     * Copies the activity window into [bitmap], then composites SurfaceViews
     * and overlay windows on top of it.
     */
    override suspend fun process(input: FrameCaptureRequest, bitmap: Bitmap): Result<CapturedFrame> =
        withContext(Dispatchers.Default) {
            val timer = telemetry.startTimer()
            try {
                val copyResult = captureWindow(input.activity.window, bitmap, input)
                val durationMs = timer.stop()
                when (val outcome = copyResult.outcome) {
                    is WindowCopyOutcome.Success -> finishCapture(input, copyResult, outcome, durationMs)
                    is WindowCopyOutcome.Failure -> handleFailure(outcome)
                }
            } catch (e: Exception) {
                timer.stop()
                telemetry.recordFailure(CaptureMethod.PIXEL_COPY, e)
                Result.failure(e)
            }
        }

    private suspend fun finishCapture(
        request: FrameCaptureRequest,
        copyResult: PixelCopyResult,
        success: WindowCopyOutcome.Success,
        durationMs: Long
    ): Result<CapturedFrame> {
        val compositedRoots = compositeSurfaceViews(request, success.bitmap)
        drawOverlayWindows(request, success.bitmap, compositedRoots)
        val frame = buildFrame(request, success.bitmap, durationMs, copyResult.occlusion)
        telemetry.recordSuccess(CaptureMethod.PIXEL_COPY, frame.metadata)
        telemetry.recordRetries(0)
        return Result.success(frame)
    }

    private fun handleFailure(failure: WindowCopyOutcome.Failure): Result<CapturedFrame> {
        telemetry.recordFailure(CaptureMethod.PIXEL_COPY, failure.error)
        telemetry.recordPixelCopyFailure(failure.status, failure.attempts)
        return Result.failure(failure.error)
    }

    private fun buildFrame(
        request: FrameCaptureRequest,
        bitmap: Bitmap,
        durationMs: Long,
        occlusion: OcclusionGroup?
    ): CapturedFrame =
        CapturedFrame(
            bitmap = bitmap,
            timestamp = System.currentTimeMillis(),
            metadata = FrameMetadata(
                "PixelCopy",
                durationMs,
                request.activity.resources.displayMetrics.density,
                request.activity.resources.configuration.orientation
            ),
            occlusion = occlusion
        )

    /**
     * Copies [window] into [bitmap] with PixelCopy after the next pre-draw pass,
     * retrying a few times with a growing delay.
     */
    private suspend fun captureWindow(window: Window, bitmap: Bitmap, request: FrameCaptureRequest): PixelCopyResult =
        suspendCancellableCoroutine { cont ->
            var attempt = 0
            val mainHandler = Handler(Looper.getMainLooper())
            var preDrawRegistration: PreDrawHook? = null
            var frameCallback: Choreographer.FrameCallback? = null
            var copyFrameCallback: Choreographer.FrameCallback? = null
            val maxAttempts = 3
            lateinit var registerPreDraw: (View?) -> Unit
            lateinit var attemptCapture: () -> Unit

            fun clearCallbacks() {
                preDrawRegistration?.remove()
                preDrawRegistration = null
                frameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                frameCallback = null
                copyFrameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                copyFrameCallback = null
            }

            fun requestCopy(snapshot: PreCaptureSnapshot) {
                if (!cont.isActive) return
                try {
                    PixelCopy.request(window, bitmap, PixelCopy.OnPixelCopyFinishedListener { status ->
                        if (!cont.isActive) return@OnPixelCopyFinishedListener
                        if (status == PixelCopy.SUCCESS) {
                            CoroutineScope(Dispatchers.Main.immediate).launch {
                                if (!cont.isActive) return@launch
                                val adjustment = applyScrollDelta(snapshot, request, SystemClock.uptimeMillis())
                                if (adjustment.exceeded && attempt < maxAttempts) {
                                    handler.postDelayed({ attemptCapture() }, attempt * 50L)
                                } else {
                                    cont.resume(
                                        PixelCopyResult(WindowCopyOutcome.Success(bitmap), adjustment.occlusion)
                                    )
                                }
                            }
                            return@OnPixelCopyFinishedListener
                        }
                        if (attempt < maxAttempts) {
                            handler.postDelayed({ attemptCapture() }, attempt * 50L)
                            return@OnPixelCopyFinishedListener
                        }
                        val error = PixelCopyException("PixelCopy failed after $attempt attempts: $status")
                        cont.resume(PixelCopyResult(WindowCopyOutcome.Failure(error, status, attempt), null))
                    }, handler)
                } catch (e: Exception) {
                    if (!cont.isActive) return
                    if (attempt < maxAttempts) {
                        handler.postDelayed({ attemptCapture() }, attempt * 50L)
                        return
                    }
                    val error = PixelCopyException("PixelCopy request failed: " + e.message, e)
                    cont.resume(PixelCopyResult(WindowCopyOutcome.Failure(error, -1, attempt), null))
                }
            }

            /** Returns the window's decor view, or null if unavailable. */
            fun windowDecorViewOf(): View? {
                return try {
                    window.peekDecorView() ?: window.decorView
                } catch (_: Exception) {
                    null
                }
            }

            fun scheduleNextFrame(reason: String) {
                if (!cont.isActive) return
                frameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                val callback = Choreographer.FrameCallback {
                    frameCallback = null
                    if (!cont.isActive) return@FrameCallback
                    val view = windowDecorViewOf()
                    registerPreDraw(view)
                }
                frameCallback = callback
                Choreographer.getInstance().postFrameCallback(callback)
            }

            registerPreDraw = register@{ view ->
                if (!cont.isActive) return@register
                if (view == null || !view.isAttachedToWindow) {
                    scheduleNextFrame("decor_not_attached")
                    return@register
                }
                preDrawRegistration?.remove()
                preDrawRegistration = PreDrawHook(view) {
                    preDrawRegistration?.remove()
                    preDrawRegistration = null
                    copyFrameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                    val callback = Choreographer.FrameCallback {
                        copyFrameCallback = null
                        requestCopy(takeSnapshot(request, null, null))
                    }
                    copyFrameCallback = callback
                    Choreographer.getInstance().postFrameCallback(callback)
                }
                view.invalidate()
            }

            attemptCapture = capture@{
                if (!cont.isActive) return@capture
                attempt++
                mainHandler.post { registerPreDraw(windowDecorViewOf()) }
            }

            cont.invokeOnCancellation {
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.post { clearCallbacks() }
            }
            attemptCapture()
        }

    /**
     * Re-reads scroll offsets after the copy and shifts occlusion rects by how far
     * their scroll containers moved since [snapshot] was taken.
     */
    private fun applyScrollDelta(
        snapshot: PreCaptureSnapshot,
        request: FrameCaptureRequest,
        timestamp: Long
    ): ScrollAdjustment {
        val occlusion = snapshot.occlusion
        val before = snapshot.scrollPositions
        val chains = snapshot.scrollChains
        if (before.isEmpty()) {
            return ScrollAdjustment(occlusion, 0.0f, false)
        }
        try {
            val after: Map<Int, Map<Int, ScrollPosition>> = try {
                collectScrollPositions(request.viewRoots)
            } catch (_: Exception) {
                emptyMap()
            }
            if (after.isEmpty()) {
                return ScrollAdjustment(occlusion, 0.0f, false)
            }
            val deltas = LinkedHashMap<Int, ScrollDelta>()
            var maxDelta = 0.0f
            if (occlusion != null) {
                for (group in occlusion.views) {
                    val rootHash = System.identityHashCode(group.target.view)
                    val rootBefore = before[rootHash]
                    val rootAfter = after[rootHash]
                    if (rootBefore != null && rootAfter != null) {
                        for (rect in group.rects) {
                            val id = rect.identifier
                            val chain = chains[id]
                            val delta = if (chain != null && chain.isNotEmpty()) {
                                sumChainDelta(chain, rootBefore, rootAfter, id)
                            } else {
                                ancestorDelta(id, rootBefore, rootAfter)
                            }
                            deltas[id] = delta
                            val magnitude = delta.length()
                            if (magnitude > maxDelta) {
                                maxDelta = magnitude
                            }
                        }
                    }
                }
            }
            if (maxDelta == 0.0f) {
                return ScrollAdjustment(occlusion, 0.0f, false)
            }
            if (maxDelta > config.scrollDeltaThreshold) {
                telemetry.recordThreshold("delta_exceeds_threshold", maxDelta)
                return ScrollAdjustment(occlusion, maxDelta, true)
            }
            val adjusted = if (occlusion != null) {
                val groups = occlusion.views.map { group ->
                    val shifted = ArrayList<OcclusionRect>()
                    for (rect in group.rects) {
                        val delta = deltas[rect.identifier] ?: ScrollDelta(0.0f, 0.0f)
                        var moved: OcclusionRect? = rect
                        if (delta.dx != 0.0f || delta.dy != 0.0f) {
                            val offsetRect = RectF(rect.windowSpaceRect)
                            offsetRect.offset(-delta.dx, -delta.dy)
                            val bounds = RectF(group.target.rect)
                            var rootWidth = bounds.right - bounds.left
                            var rootHeight = bounds.bottom - bounds.top
                            try {
                                val rootView = group.target.view.rootView
                                if (rootView.width > 0 && rootView.height > 0) {
                                    rootWidth = rootView.width.toFloat()
                                    rootHeight = rootView.height.toFloat()
                                }
                            } catch (_: Exception) {
                            }
                            moved = if (!(rootWidth <= 0.0f) && !(rootHeight <= 0.0f)) {
                                val clipped = RectF(
                                    offsetRect.left.coerceIn(0.0f, rootWidth),
                                    offsetRect.top.coerceIn(0.0f, rootHeight),
                                    offsetRect.right.coerceIn(0.0f, rootWidth),
                                    offsetRect.bottom.coerceIn(0.0f, rootHeight)
                                )
                                if (!clipped.isEmpty) {
                                    val screenRect = RectF(
                                        clipped.left + bounds.left,
                                        clipped.top + bounds.top,
                                        clipped.right + bounds.left,
                                        clipped.bottom + bounds.top
                                    )
                                    rect.copy(windowSpaceRect = clipped, screenRect = screenRect)
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        }
                        if (moved != null) {
                            shifted.add(moved)
                        }
                    }
                    group.copy(rects = shifted)
                }
                OcclusionGroup(groups, timestamp, ScrollSnapshot(after, timestamp))
            } else {
                occlusion
            }
            for ((_, delta) in deltas) {
                val magnitude = delta.length()
                if (magnitude > 0.0f) {
                    telemetry.recordScrollDelta(delta.dx, delta.dy, magnitude)
                }
            }
            return ScrollAdjustment(adjusted, maxDelta, false)
        } catch (_: Exception) {
            return ScrollAdjustment(occlusion, 0.0f, false)
        }
    }

    private fun recycleSurfaces(surfaces: List<Pair<CapturedSurface, SurfaceViewRenderPlan>>) {
        for (entry in surfaces) {
            val captured = entry.first
            if (!captured.bitmap.isRecycled) {
                captured.bitmap.recycle()
            }
        }
    }

    /** Builds a render plan for every visible SurfaceView under non-ignored roots. */
    private fun buildRenderPlans(
        roots: List<ClassifiedViewRoot>,
        findSurfaces: (View) -> List<SurfaceView>,
        findOverlayRects: (View, SurfaceView) -> List<Rect>
    ): List<SurfaceViewRenderPlan> {
        val plans = ArrayList<SurfaceViewRenderPlan>()
        for (classified in roots) {
            if (classified.kind == ViewRootKind.IGNORED) {
                continue
            }
            val rootView = classified.viewRootData.view
            val surfaces = try {
                findSurfaces(rootView)
            } catch (_: Exception) {
                emptyList()
            }
            for (surfaceView in surfaces) {
                if (surfaceView.isShown && surfaceView.width > 0 && surfaceView.height > 0) {
                    val rects = try {
                        findOverlayRects(rootView, surfaceView)
                    } catch (_: Exception) {
                        emptyList()
                    }
                    plans.add(SurfaceViewRenderPlan(surfaceView, rootView, rects))
                }
            }
        }
        return plans
    }

    /** Returns false for secure, detached or overly large overlay roots. */
    private fun canDrawOverlay(root: GestureTarget): Boolean {
        if (isSecureWindow(root)) {
            telemetry.recordSkip("PixelCopy-Overlay")
            return false
        }
        if (!root.view.isAttachedToWindow) {
            return false
        }
        val viewCount = countViews(root.view)
        if (viewCount > 200) {
            telemetry.recordLimit("too_many_views", viewCount)
            return false
        }
        return true
    }

    private suspend fun baseWindowBounds(request: FrameCaptureRequest, bitmap: Bitmap): BaseWindowBounds {
        val displayMetrics = request.activity.resources.displayMetrics
        var width = displayMetrics.widthPixels.takeIf { it > 0 } ?: bitmap.width
        var height = displayMetrics.heightPixels.takeIf { it > 0 } ?: bitmap.height
        withContext(Dispatchers.Main.immediate) {
            val decorView = decorViewOf(request)
            if (decorView.width > 0) width = decorView.width
            if (decorView.height > 0) height = decorView.height
        }
        return BaseWindowBounds(0, 0, width, height)
    }

    private suspend fun captureSurfaces(
        plans: List<SurfaceViewRenderPlan>
    ): List<Pair<CapturedSurface, SurfaceViewRenderPlan>> =
        coroutineScope {
            val captured = ArrayList<Pair<CapturedSurface, SurfaceViewRenderPlan>>()
            try {
                for (plan in plans) {
                    val surface = captureSurface(plan.surfaceView) ?: continue
                    captured.add(surface to plan)
                }
            } catch (e: Exception) {
                recycleSurfaces(captured)
                throw e
            }
            cachedViewRootPlans = plans
            captured
        }

    private suspend fun viewBounds(view: View, bitmap: Bitmap): BaseWindowBounds {
        var left = 0
        var top = 0
        var width = bitmap.width
        var height = bitmap.height
        withContext(Dispatchers.Main.immediate) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            left = location[0]
            top = location[1]
            if (view.width > 0) width = view.width
            if (view.height > 0) height = view.height
        }
        return BaseWindowBounds(left, top, width, height)
    }

    /** Scroll positions of every scrollable view, keyed by root identity hash. */
    private fun collectScrollPositions(roots: List<GestureTarget>): Map<Int, Map<Int, ScrollPosition>> {
        val result = LinkedHashMap<Int, Map<Int, ScrollPosition>>()
        for (root in roots) {
            try {
                val rootHash = System.identityHashCode(root.view)
                val positions = LinkedHashMap<Int, ScrollPosition>()
                collectScrollables(root.view, positions)
                if (positions.isNotEmpty()) {
                    result[rootHash] = positions
                }
            } catch (_: Exception) {
            }
        }
        return result
    }

    private fun drawPatches(canvas: Canvas, patches: List<OverlayPatch>) {
        for (patch in patches) {
            canvas.drawBitmap(patch.bitmap, patch.rect.left.toFloat(), patch.rect.top.toFloat(), null)
        }
    }

    /** Copies one SurfaceView; Flutter surfaces fall back to their renderer bitmap. */
    private suspend fun captureSurface(surfaceView: SurfaceView): CapturedSurface? {
        val location = IntArray(2)
        val isFlutter = isFlutterSurfaceView(surfaceView)
        var visible = false
        var width = 0
        var height = 0
        withContext(Dispatchers.Main.immediate) {
            visible = surfaceView.isShown && surfaceView.isAttachedToWindow
            width = surfaceView.width
            height = surfaceView.height
            surfaceView.getLocationOnScreen(location)
        }
        if (!visible || width <= 0 || height <= 0) {
            return null
        }
        val holder = surfaceView.holder ?: return null
        val surface = holder.surface
        if (surface == null || !surface.isValid) {
            return null
        }
        val surfaceFrame = holder.surfaceFrame
        val copyWidth = surfaceFrame.width().takeIf { it > 0 } ?: width
        val copyHeight = surfaceFrame.height().takeIf { it > 0 } ?: height
        val srcRect = Rect(0, 0, copyWidth, copyHeight)
        val copy = Bitmap.createBitmap(copyWidth, copyHeight, Bitmap.Config.ARGB_8888)
        val copied = suspendCancellableCoroutine<Boolean> { cont ->
            try {
                PixelCopy.request(holder.surface, srcRect, copy, PixelCopy.OnPixelCopyFinishedListener { result ->
                    cont.resume(result == PixelCopy.SUCCESS)
                }, handler)
            } catch (_: Exception) {
                cont.resume(false)
            }
        }
        if (copied) {
            return CapturedSurface(copy, location[0], location[1], width, height)
        }
        copy.recycle()
        if (!isFlutter) {
            return null
        }
        val fallback = captureFlutterSurface(surfaceView) ?: return null
        return CapturedSurface(fallback, location[0], location[1], width, height)
    }

    /**
     * Returns BASE roots if any exist; otherwise the non-ignored roots that are not
     * application/sub-window types and share [hostToken].
     */
    private fun filterByWindowToken(
        roots: List<ClassifiedViewRoot>,
        hostToken: IBinder?
    ): List<ClassifiedViewRoot> {
        val base = ArrayList<ClassifiedViewRoot>()
        for (r in roots) {
            if (r.kind == ViewRootKind.BASE) base.add(r)
        }
        if (base.isNotEmpty()) return base

        val fallback = ArrayList<ClassifiedViewRoot>()
        for (r in roots) {
            if (r.kind == ViewRootKind.IGNORED) continue
            val root = r.viewRootData
            if (isErrorResultCode(root.layoutParams.type)) continue
            val token = root.view.windowToken ?: root.layoutParams.token
            if (hostToken != null && (token == null || token !== hostToken)) continue
            fallback.add(r)
        }
        return fallback
    }

    /**
     * Converts a rect into bitmap coordinates and clamps it to
     * [0, 0, compMaxX, compMaxY].
     */
    private fun clampRect(rect: Rect, compMaxX: Int, compMaxY: Int): Rect {
        val rl = rect.left.coerceIn(0, compMaxX)
        val rt = rect.top.coerceIn(0, compMaxY)
        val rr = rect.right.coerceIn(rl, compMaxX)
        val rb = rect.bottom.coerceIn(rt, compMaxY)
        return Rect(rl, rt, rr, rb)
    }

    private suspend fun selectBaseSurfacePlans(request: FrameCaptureRequest): BaseSurfaceRenderPlanSelection {
        val (classified, hostToken) = withContext(Dispatchers.Main.immediate) {
            val decorView = decorViewOf(request)
            classifyRoots(request, decorView) to decorView.windowToken
        }
        var roots: List<ClassifiedViewRoot> = classified.filter { it.kind == ViewRootKind.BASE }
        val usedFallback = roots.isEmpty()
        if (usedFallback) {
            roots = filterByWindowToken(classified, hostToken)
        }
        if (roots.isEmpty()) {
            return BaseSurfaceRenderPlanSelection(emptyList(), usedFallback)
        }
        val plans = collectRenderPlans(roots)
        return BaseSurfaceRenderPlanSelection(plans, usedFallback)
    }

    /** Tags each window root as part of the host window, an overlay, or ignored. */
    private fun classifyRoots(request: FrameCaptureRequest, decorView: View): List<ClassifiedViewRoot> {
        val rootView = decorView.rootView
        val hostToken = decorView.windowToken
        return request.viewRoots.map { root ->
            val kind = when {
                root.view.rootView === rootView -> ViewRootKind.BASE
                isOverlayWindow(root, hostToken) -> ViewRootKind.OVERLAY
                else -> ViewRootKind.IGNORED
            }
            ClassifiedViewRoot(root, kind)
        }
    }

    /** Returns true if the window has FLAG_DIM_BEHIND set. */
    private fun hasDimBehindFlag(root: GestureTarget): Boolean {
        return try {
            (root.layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0
        } catch (_: Exception) {
            false
        }
    }

    private fun takeSnapshot(
        request: FrameCaptureRequest,
        occlusion: OcclusionGroup?,
        occlusionJob: Deferred<*>?
    ): PreCaptureSnapshot {
        val capturedAt = SystemClock.uptimeMillis()
        val positions: Map<Int, Map<Int, ScrollPosition>> = if (config.scrollCompensationEnabled) {
            try {
                collectScrollPositions(request.viewRoots)
            } catch (_: Exception) {
                emptyMap()
            }
        } else {
            emptyMap()
        }
        return PreCaptureSnapshot(occlusion, positions, capturedAt, emptyMap(), occlusionJob)
    }

    /** Returns true if the view has its own drawing (not just an empty container). */
    private fun isNonTrivialView(view: View, decorView: ViewGroup): Boolean {
        if (view === decorView) return false
        if (view is ViewGroup && view.background == null && view.foreground == null) {
            return false
        }
        return true
    }

    /**
     * Collects global-visible rects of views in [viewRoot] that overlap [hostSurface],
     * skipping [hostSurface] and other SurfaceViews.
     */
    private fun collectVisibleRects(viewRoot: View, hostSurface: SurfaceView): List<Rect> {
        val decor = viewRoot as? ViewGroup ?: return emptyList()
        val hostRect = Rect()
        if (!hostSurface.getGlobalVisibleRect(hostRect)) return emptyList()
        val out = ArrayList<Rect>()
        collectVisibleRectsRecursive(decor, decor, hostSurface, hostRect, out)
        return out
    }

    /**
     * Returns true if [root] counts as an overlay: it shares [hostToken]
     * or is an application/sub-window type.
     */
    private fun isOverlayWindow(root: GestureTarget, hostToken: IBinder?): Boolean {
        val rootHost = root.view.windowToken ?: root.layoutParams.token
        val tokenMatches = hostToken == null || rootHost === hostToken
        val isError = isErrorResultCode(root.layoutParams.type)
        return tokenMatches || isError
    }

    /** Records the scroll offset of each scrollable view together with its scrollable parent. */
    private fun collectScrollables(view: View, out: MutableMap<Int, ScrollPosition>, parentId: Int? = null) {
        var parent = parentId
        val childCount: Int
        try {
            val id = System.identityHashCode(view)
            if (isScrollableView(view)) {
                val (x, y) = scrollPositionOf(view)
                out[id] = ScrollPosition(x, y, id, parent)
                parent = id
            }
            if (view !is ViewGroup) {
                return
            }
            childCount = view.childCount
        } catch (_: Exception) {
            return
        }
        for (i in 0 until childCount) {
            try {
                collectScrollables((view as ViewGroup).getChildAt(i), out, parent)
            } catch (_: Exception) {
            }
        }
    }

    /** Copies the given regions of [bitmap] so they can be drawn back later. */
    private fun extractPatches(bitmap: Bitmap, rects: List<Rect>): List<OverlayPatch> {
        val patches = ArrayList<OverlayPatch>()
        for (r in rects) {
            val rect = clampRect(r, bitmap.width, bitmap.height)
            if (rect.width() > 0 && rect.height() > 0) {
                try {
                    val region = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
                    val copy = region.copy(Bitmap.Config.ARGB_8888, false)
                    region.recycle()
                    patches.add(OverlayPatch(rect, copy))
                } catch (_: IllegalArgumentException) {
                } catch (_: OutOfMemoryError) {
                }
            }
        }
        return patches
    }

    private fun collectVisibleRectsRecursive(
        view: View,
        decorView: ViewGroup,
        hostSurface: SurfaceView,
        hostRect: Rect,
        out: ArrayList<Rect>
    ) {
        if (view === hostSurface || view.visibility != View.VISIBLE ||
            view.alpha <= 0.0f || view.width <= 0 || view.height <= 0 ||
            !view.isAttachedToWindow
        ) return
        if (view is SurfaceView) return

        val rect = Rect()
        if (view.getGlobalVisibleRect(rect) && Rect.intersects(hostRect, rect) && isNonTrivialView(view, decorView)) {
            out.add(Rect(rect))
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectVisibleRectsRecursive(view.getChildAt(i), decorView, hostSurface, hostRect, out)
            }
        }
    }

    private suspend fun collectRenderPlans(roots: List<ClassifiedViewRoot>): List<SurfaceViewRenderPlan> =
        withContext(Dispatchers.Main.immediate) {
            val finder = SurfaceViewFinder()
            buildRenderPlans(roots, finder::findSurfaceViews, ::collectVisibleRects)
        }

    /** Reads the bitmap of the renderer attached to a FlutterSurfaceView's parent. */
    private suspend fun captureFlutterSurface(surfaceView: SurfaceView): Bitmap? =
        withContext(Dispatchers.Main.immediate) {
            try {
                val flutterView = surfaceView.parent ?: return@withContext null
                val renderer = flutterView.javaClass.getMethod("getAttachedRenderer").invoke(flutterView)
                    ?: return@withContext null
                renderer.javaClass.getMethod("getBitmap").invoke(renderer) as? Bitmap
            } catch (_: Exception) {
                null
            }
        }

    /**
     * Draws a captured SurfaceView into [bitmap], then restores the view content
     * that covered it.
     */
    private fun drawSurface(
        captured: CapturedSurface,
        overlayRects: List<Rect>,
        bitmap: Bitmap,
        canvas: Canvas,
        baseWidth: Int,
        baseHeight: Int,
        offsetX: Int,
        offsetY: Int
    ) {
        val scaledRects = if (overlayRects.isEmpty()) {
            emptyList()
        } else {
            overlayRects.map {
                scaleRect(it, bitmap.width, bitmap.height, baseWidth, baseHeight, offsetX, offsetY)
            }
        }
        val patches = if (scaledRects.isEmpty()) {
            emptyList()
        } else {
            extractPatches(bitmap, scaledRects)
        }
        val left = captured.screenX - offsetX
        val top = captured.screenY - offsetY
        val right = captured.width + left
        val bottom = captured.height + top
        val topFraction = if (baseHeight > 0) top.toFloat() / baseHeight else 0.0f
        val rightFraction = if (baseWidth > 0) right.toFloat() / baseWidth else 1.0f
        val bottomFraction = if (baseHeight > 0) bottom.toFloat() / baseHeight else 1.0f
        val dstLeft = (if (baseWidth > 0) left.toFloat() / baseWidth else 0.0f) * bitmap.width
        val dstTop = topFraction * bitmap.height
        val dstRight = rightFraction * bitmap.width
        val dstBottom = bottomFraction * bitmap.height
        val src = Rect(0, 0, captured.bitmap.width, captured.bitmap.height)
        val dst = RectF(dstLeft, dstTop, dstRight, dstBottom)
        canvas.drawBitmap(captured.bitmap, src, dst, paint)
        if (patches.isNotEmpty()) {
            drawPatches(canvas, patches)
            for (patch in patches) {
                patch.bitmap.recycle()
            }
        }
    }

    /** Draws each captured surface and recycles its bitmap afterwards. */
    private fun drawSurfaces(
        surfaces: List<Pair<CapturedSurface, SurfaceViewRenderPlan>>,
        bitmap: Bitmap,
        canvas: Canvas,
        baseWidth: Int,
        baseHeight: Int,
        offsetX: Int = 0,
        offsetY: Int = 0
    ) {
        for ((captured, plan) in surfaces) {
            try {
                drawSurface(captured, plan.overlayPatchRects, bitmap, canvas, baseWidth, baseHeight, offsetX, offsetY)
            } finally {
                captured.bitmap.recycle()
            }
        }
    }

    /** Sums the scroll movement of all scrollable ancestors of [id]. */
    private fun ancestorDelta(
        id: Int,
        before: Map<Int, ScrollPosition>,
        after: Map<Int, ScrollPosition>
    ): ScrollDelta {
        var dx = 0.0f
        var dy = 0.0f
        var parentId: Int? = before[id]?.parentScrollableId
        while (parentId != null) {
            val parentBefore = before[parentId]
            val parentAfter = after[parentId]
            if (parentBefore != null && parentAfter != null) {
                dx += (parentAfter.scrollX - parentBefore.scrollX).toFloat()
                dy += (parentAfter.scrollY - parentBefore.scrollY).toFloat()
            }
            parentId = parentBefore?.parentScrollableId
        }
        return ScrollDelta(dx, dy)
    }

    /** Sums the scroll movement of the scroll containers listed in [chain]. */
    private fun sumChainDelta(
        chain: List<Int>,
        before: Map<Int, ScrollPosition>,
        after: Map<Int, ScrollPosition>,
        id: Int
    ): ScrollDelta {
        if (chain.isEmpty()) {
            return ScrollDelta(0.0f, 0.0f)
        }
        var dx = 0.0f
        var dy = 0.0f
        for (scrollId in chain) {
            val scrollBefore = before[scrollId]
            val scrollAfter = after[scrollId]
            if (scrollBefore != null && scrollAfter != null) {
                dx += (scrollAfter.scrollX - scrollBefore.scrollX).toFloat()
                dy += (scrollAfter.scrollY - scrollBefore.scrollY).toFloat()
            }
        }
        return ScrollDelta(dx, dy)
    }

    /** Highest scroll speed (pixels per ms) between two position maps. */
    private fun maxScrollVelocity(
        before: Map<Int, Map<Int, ScrollPosition>>,
        after: Map<Int, Map<Int, ScrollPosition>>,
        elapsedMs: Long
    ): Float {
        if (elapsedMs <= 0L) {
            return Float.MAX_VALUE
        }
        var max = 0.0f
        for ((rootHash, positions) in before) {
            val afterPositions = after[rootHash] ?: continue
            for ((viewId, position) in positions) {
                val current = afterPositions[viewId] ?: continue
                val dx = (current.scrollX - position.scrollX).toFloat()
                val dy = (current.scrollY - position.scrollY).toFloat()
                val speed = sqrt(dy * dy + dx * dx) / elapsedMs
                if (speed > max) {
                    max = speed
                }
            }
        }
        return max
    }

    /** Ratio of [width] to [height], or 1.0f when [height] is not positive. */
    private fun aspectRatio(width: Int, height: Int): Float =
        if (height > 0) width.toFloat() / height.toFloat() else 1.0f

    /** Keeps the occlusion group only with views that are still attached. */
    private suspend fun refreshOcclusion(occlusion: OcclusionGroup): OcclusionGroup =
        withContext(Dispatchers.Main.immediate) {
            occlusion.copy(views = occlusion.views.filter { it.target.view.isAttachedToWindow })
        }

    /** Recursively counts all views in a hierarchy. */
    private fun countViews(view: View): Int {
        var count = 1
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                try {
                    count += countViews(view.getChildAt(i))
                } catch (_: Exception) {
                }
            }
        }
        return count
    }

    private fun drawOverlayRoot(
        canvas: Canvas,
        root: GestureTarget,
        bounds: BaseWindowBounds,
        scaleX: Float,
        scaleY: Float
    ) {
        val dx = (root.rect.left - bounds.left).toFloat()
        val dy = (root.rect.top - bounds.top).toFloat()
        canvas.save()
        try {
            if (scaleX != 1.0f || scaleY != 1.0f) {
                canvas.scale(scaleX, scaleY)
            }
            canvas.translate(dx, dy)
            if (hasDimBehindFlag(root)) {
                drawDimOverlay(canvas, root)
            }
            root.view.draw(canvas)
        } finally {
            canvas.restore()
        }
    }

    /** Draws overlay windows (dialogs, popups) of the activity on top of [bitmap]. */
    private suspend fun drawOverlayWindows(request: FrameCaptureRequest, bitmap: Bitmap, compositedRoots: Set<View>) {
        try {
            val (decorView, classified) = withContext(Dispatchers.Main.immediate) {
                val decorView = decorViewOf(request)
                decorView to classifyRoots(request, decorView)
            }
            if (isActivityGone(request.activity)) {
                return
            }
            val overlays = classified.filter { it.kind == ViewRootKind.OVERLAY }
            if (overlays.isEmpty()) {
                return
            }
            val startMs = System.currentTimeMillis()
            val bounds = viewBounds(decorView, bitmap)
            val scaleX = aspectRatio(bitmap.width, bounds.width)
            val scaleY = aspectRatio(bitmap.height, bounds.height)
            val canvas = Canvas(bitmap)
            val finder = SurfaceViewFinder()
            val findSurfaces: (View) -> List<SurfaceView> = finder::findSurfaceViews

            fun isOverBudget(since: Long, pending: List<ClassifiedViewRoot>): Boolean =
                isTimeBudgetExceeded(since, pending.size)

            val overBudget: (Long, List<ClassifiedViewRoot>) -> Boolean = ::isOverBudget
            var drawn = 0
            withContext(Dispatchers.Main.immediate) {
                for ((index, overlay) in overlays.withIndex()) {
                    if (overBudget(startMs, overlays.subList(index, overlays.size))) break
                    val root = overlay.viewRootData
                    if (root.view in compositedRoots && findSurfaces(root.view).isNotEmpty()) continue
                    if (!canDrawOverlay(root)) continue
                    drawOverlayRoot(canvas, root, bounds, scaleX, scaleY)
                    drawn++
                }
            }
            val elapsed = System.currentTimeMillis() - startMs
            telemetry.recordOverlayComposite(drawn, elapsed)
        } catch (_: Exception) {
        }
    }

    /**
     * Copies the SurfaceViews of the host window and draws them into [bitmap].
     * Returns the root views whose surfaces were composited.
     */
    private suspend fun compositeSurfaceViews(request: FrameCaptureRequest, bitmap: Bitmap): Set<View> {
        try {
            val startMs = System.currentTimeMillis()
            val selection = selectBaseSurfacePlans(request)
            val plans = selection.plans
            if (plans.isEmpty()) {
                return emptySet()
            }
            val surfaces = captureSurfaces(plans)
            if (surfaces.isEmpty()) {
                return emptySet()
            }
            val bounds = baseWindowBounds(request, bitmap)
            drawSurfaces(surfaces, bitmap, Canvas(bitmap), bounds.width, bounds.height)
            val elapsed = System.currentTimeMillis() - startMs
            telemetry.recordSurfaceComposite(surfaces.size, elapsed)
            val roots = LinkedHashSet<View>()
            for (entry in surfaces) {
                roots.add(entry.second.rootView)
            }
            return roots
        } catch (_: Exception) {
            return emptySet()
        }
    }

    /** Finds a view in the tree by its [System.identityHashCode]. */
    private fun findViewByHash(view: View, hashCode: Int): View? {
        try {
            if (System.identityHashCode(view) == hashCode) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    val result = findViewByHash(child, hashCode)
                    if (result != null) return result
                }
            }
        } catch (_: Exception) {
        }
        return null
    }

    private fun findWebViews(request: FrameCaptureRequest): List<WebView> {
        val webViews = ArrayList<WebView>()
        for (root in request.viewRoots) {
            collectWebViews(root.view, webViews)
        }
        return webViews
    }

    private fun collectWebViews(view: View, out: MutableList<WebView>) {
        if (view is WebView) {
            out.add(view)
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectWebViews(view.getChildAt(i), out)
            }
        }
    }

    /** True if the current WebViews are exactly the ones remembered in [fallbackWebViewHashes]. */
    private fun webViewsUnchanged(request: FrameCaptureRequest): Boolean {
        val known = fallbackWebViewHashes ?: return false
        if (known.isEmpty()) {
            return false
        }
        val webViews = findWebViews(request)
        if (webViews.isEmpty()) {
            return false
        }
        return known == webViews.map { System.identityHashCode(it) }.toSet()
    }

    private fun decorViewOf(request: FrameCaptureRequest): View =
        request.activity.window.peekDecorView() ?: request.activity.window.decorView

    /** Horizontal and vertical scroll offset; RecyclerView offsets are read reflectively. */
    private fun scrollPositionOf(view: View): Pair<Int, Int> {
        val name = view.javaClass.name
        if (name.contains("RecyclerView", ignoreCase = true)) {
            val x = try {
                view.javaClass.getMethod("computeHorizontalScrollOffset").invoke(view) as? Int ?: 0
            } catch (_: Throwable) {
                0
            }
            val y = try {
                view.javaClass.getMethod("computeVerticalScrollOffset").invoke(view) as? Int ?: 0
            } catch (_: Throwable) {
                0
            }
            return x to y
        }
        return view.scrollX to view.scrollY
    }

    /** Draws a black layer using [root]'s dimAmount as alpha. */
    private fun drawDimOverlay(canvas: Canvas, root: GestureTarget) {
        val max = 255f
        try {
            canvas.drawARGB((max * root.layoutParams.dimAmount).toInt(), 0, 0, 0)
        } catch (_: Exception) {
        }
    }

    /** Returns true (and reports it) once more than 50 ms have passed since [startMs]. */
    private fun isTimeBudgetExceeded(startMs: Long, count: Int): Boolean {
        if (System.currentTimeMillis() - startMs <= 50L) {
            return false
        }
        telemetry.recordLimit("time_budget_exceeded", count)
        return true
    }

    /** True for application, attached-dialog and sub-window types. */
    private fun isErrorResultCode(code: Int): Boolean =
        code == 2 || code == 1003 || code >= 1000

    /** Returns true if [view] is a FlutterSurfaceView, checked by class name. */
    private fun isFlutterSurfaceView(view: SurfaceView): Boolean =
        view.javaClass.name == "io.flutter.embedding.android.FlutterSurfaceView"

    /** Returns true if [className] matches a known scroll container class name. */
    private fun hasScrollContainerName(className: String): Boolean {
        return className.contains("RecyclerView", ignoreCase = true) ||
            className.contains("ScrollView", ignoreCase = true) ||
            className.contains("NestedScrollView", ignoreCase = true) ||
            className.contains("HorizontalScrollView", ignoreCase = true) ||
            className.contains("AbsListView", ignoreCase = true) ||
            className.contains("ViewPager2", ignoreCase = true) ||
            className.contains("ViewPager", ignoreCase = true) ||
            className.contains("WebView", ignoreCase = true)
    }

    /** Returns true if the view can scroll in any direction or looks like a scroll container. */
    private fun isScrollableView(view: View): Boolean {
        try {
            if (view.canScrollVertically(1) || view.canScrollVertically(-1) ||
                view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)
            ) return true
        } catch (_: Exception) {
        }
        if (hasScrollContainerName(view.javaClass.name)) return true
        return view.isScrollContainer
    }

    /** Returns true if the root's window has FLAG_SECURE set. */
    private fun isSecureWindow(root: GestureTarget): Boolean {
        return try {
            (root.layoutParams.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Maps a rect from base window coordinates (shifted by the offset) into bitmap
     * pixels, flooring the top-left and ceiling the bottom-right.
     */
    private fun computeCropRect(
        left: Int, top: Int,
        right: Int, bottom: Int,
        bitmapWidth: Int, bitmapHeight: Int,
        baseWidth: Int, baseHeight: Int,
        offsetX: Int, offsetY: Int
    ): IntArray {
        val shiftedLeft = left - offsetX
        val shiftedTop = top - offsetY
        val shiftedRight = right - offsetX
        val shiftedBottom = bottom - offsetY

        if (baseWidth > 0 && baseHeight > 0) {
            val sx = bitmapWidth.toFloat() / baseWidth
            val sy = bitmapHeight.toFloat() / baseHeight
            val l = floor(shiftedLeft * sx).toInt()
            val t = floor(shiftedTop * sy).toInt()
            val r = ceil(shiftedRight * sx).toInt()
            val b = ceil(shiftedBottom * sy).toInt()
            return intArrayOf(l, t, r, b)
        }
        return intArrayOf(shiftedLeft, shiftedTop, shiftedRight, shiftedBottom)
    }

    /** [computeCropRect] returning an Android Rect. */
    private fun computeRect(
        left: Int, top: Int,
        right: Int, bottom: Int,
        bitmapWidth: Int, bitmapHeight: Int,
        baseWidth: Int, baseHeight: Int,
        offsetX: Int, offsetY: Int
    ): Rect {
        val crop = computeCropRect(
            left, top, right, bottom,
            bitmapWidth, bitmapHeight, baseWidth, baseHeight, offsetX, offsetY
        )
        return Rect(crop[0], crop[1], crop[2], crop[3])
    }

    private fun scaleRect(
        rect: Rect,
        bitmapWidth: Int, bitmapHeight: Int,
        baseWidth: Int, baseHeight: Int,
        offsetX: Int, offsetY: Int
    ): Rect = computeRect(
        rect.left, rect.top, rect.right, rect.bottom,
        bitmapWidth, bitmapHeight, baseWidth, baseHeight, offsetX, offsetY
    )

    companion object

    private enum class ViewRootKind { BASE, OVERLAY, IGNORED }

    private data class ClassifiedViewRoot(
        val viewRootData: GestureTarget,
        val kind: ViewRootKind
    )

    private data class OverlayPatch(
        val rect: Rect,
        val bitmap: Bitmap
    )

    private data class BaseWindowBounds(val left: Int, val top: Int, val width: Int, val height: Int)

    private data class CapturedSurface(
        val bitmap: Bitmap,
        val screenX: Int,
        val screenY: Int,
        val width: Int,
        val height: Int
    )

    private data class SurfaceViewRenderPlan(
        val surfaceView: SurfaceView,
        val rootView: View,
        val overlayPatchRects: List<Rect>
    )

    private data class BaseSurfaceRenderPlanSelection(
        val plans: List<SurfaceViewRenderPlan>,
        val usedFallbackBaseRoots: Boolean
    )
}
