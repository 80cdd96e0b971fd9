/*
 * Turns a capture call into a FrameCaptureRequest for ScreenshotCapturer2 and returns the bitmap,
 * the capture method and the pool-return callback as a triple. A failure at any step gives a
 * triple of nulls. capture suspends in the caller's context. captureAsync launches on the
 * instance's own scope and hands the result to a callback on the main thread, and close cancels
 * that scope. The companion lazily builds one shared instance, wiring the engine from AppContext's
 * shared registries, pool and settings.
 */
package app.occlusion

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import app.autofill.InputFieldScanner
import app.autofill.ItemRegistry
import app.core.AppContext
import app.screenaction.gesture.GestureTarget
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScreenshotCapturer(
    private val orchestrator: ScreenshotCapturer2,
    private val settings: PreferencesProvider? = null,
    private val overlayProvider: OcclusionDetector? = null,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * SupervisorJob keeps one failed captureAsync job from cancelling the scope and its other
     * jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    /**
     * Uses the given size if both sides are positive, else the decor view's laid-out size, else
     * the display metrics; e.g. 0x0 with a 1080x2340 decor view gives 1080x2340. Any exception
     * falls back to 1080x1920.
     */
    private fun resolveSize(activity: Activity, width: Int, height: Int): Pair<Int, Int> {
        if (width > 0 && height > 0) return width to height
        return try {
            val view = activity.window.decorView
            if (view.width > 0 && view.height > 0) return view.width to view.height
            val dm = activity.resources.displayMetrics
            dm.widthPixels to dm.heightPixels
        } catch (_: Exception) {
            1080 to 1920
        }
    }

    private suspend fun captureSuspend(
        activity: Activity,
        viewRoots: List<GestureTarget>,
        width: Int,
        height: Int,
        screenTagName: String?,
        occlusionScreenName: String?,
        previousScreenName: String?,
        screenContextId: Long?,
        isScreenContextStable: Boolean,
    ): Triple<Bitmap?, String?, ((Bitmap) -> Unit)?> {
        return try {
            val (w, h) = resolveSize(activity, width, height)
            // Preferences come from settings for this activity and screenTagName; with no settings
            // or a null result, default OcclusionPreferences are used.
            val perScreen =
                settings?.preferencesFor(activity, screenTagName) ?: OcclusionPreferences()

            // This is null when no overlay provider is set, as in the instance the companion
            // builds, so the request then carries no snapshot provider.
            val modeledRects = overlayProvider?.createInterceptor(true)

            // Scale 1 with ARGB_8888 asks for a bitmap of exactly the resolved size at four bytes
            // per pixel.
            val request = FrameCaptureRequest(
                activity = activity,
                viewRoots = viewRoots,
                scalingFactor = 1f,
                hasPopups = hasComposePopups(viewRoots),
                requirements = ResourceRequirements(
                    w,
                    h,
                    Bitmap.Config.ARGB_8888
                ),
                preferences = perScreen,
                screenTagName = screenTagName,
                currentScreenName = occlusionScreenName,
                previousScreenName = previousScreenName,
                occlusionSnapshotProvider = modeledRects,
                screenContextId = screenContextId,
                isScreenContextStable = isScreenContextStable,
            )

            // The bitmap, capture method and returnToPool are passed through in that order.
            orchestrator.captureBitmap(request).getOrNull()
                ?.let { Triple(it.bitmap, it.metadata.captureMethod, it.returnToPool) }
                ?: Triple(null, null, null)
        } catch (e: Exception) {
            // Any exception, including one from resolveSize or the settings lookup, gives the same
            // all-null triple as a failed capture result.
            Triple(null, null, null)
        }
    }

    /**
     * True if any root's view class name contains both "compose" and "popup", ignoring case; the
     * result sets hasPopups on the request.
     */
    private fun hasComposePopups(viewRoots: List<GestureTarget>): Boolean {
        // Implementation for detecting Compose popups
        return viewRoots.any { it.view.isPopupView() }
    }

    private fun View.isPopupView(): Boolean {
        return try {
            // For Compose popups
            javaClass.name.contains("compose", ignoreCase = true) &&
                javaClass.name.contains(
                    "popup",
                    ignoreCase = true
                )
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Suspends in the caller's coroutine context, with no hop to the scope or the main thread,
     * unlike captureAsync.
     */
    suspend fun capture(
        activity: Activity,
        viewRoots: List<GestureTarget>,
        width: Int,
        height: Int,
        screenTagName: String?,
        occlusionScreenName: String?,
        previousScreenName: String?,
        screenContextId: Long?,
        isScreenContextStable: Boolean,
    ): Triple<Bitmap?, String?, ((Bitmap) -> Unit)?> {
        return captureSuspend(
            activity = activity,
            viewRoots = viewRoots,
            width = width,
            height = height,
            screenTagName = screenTagName,
            occlusionScreenName = occlusionScreenName,
            previousScreenName = previousScreenName,
            screenContextId = screenContextId,
            isScreenContextStable = isScreenContextStable,
        )
    }

    /**
     * The capture runs on the scope's dispatcher, IO by default, and the callback then receives
     * the triple's three parts.
     */
    fun captureAsync(
        activity: Activity,
        viewRoots: List<GestureTarget>,
        width: Int,
        height: Int,
        screenTagName: String?,
        occlusionScreenName: String?,
        previousScreenName: String?,
        screenContextId: Long?,
        isScreenContextStable: Boolean,
        callback: (Bitmap?, String?, ((Bitmap) -> Unit)?) -> Unit
    ) {
        scope.launch {
            val result = captureSuspend(
                activity = activity,
                viewRoots = viewRoots,
                width = width,
                height = height,
                screenTagName = screenTagName,
                occlusionScreenName = occlusionScreenName,
                previousScreenName = previousScreenName,
                screenContextId = screenContextId,
                isScreenContextStable = isScreenContextStable,
            )
            // The callback runs on Dispatchers.Main; if the scope is cancelled before this switch,
            // the callback is not called.
            withContext(Dispatchers.Main) { callback(result.first, result.second, result.third) }
        }
    }

    /**
     * Cancels every running captureAsync job. The scope is never recreated, so captureAsync calls
     * made later do no capture.
     */
    fun close() { scope.cancel() }

    companion object {
        /**
         * Timeout in milliseconds for the WebView occlusion probe made in build.
         */
        private const val WEBVIEW_SCAN_TIMEOUT_MS = 200L

        @Volatile
        private var capturer: ScreenshotCapturer? = null

        /**
         * Returns the companion itself, so Java callers can reach orchestrator through one static
         * call.
         */
        @JvmStatic
        fun getInstance(): Companion = this

        /** The app's capturer, built on first use over the screenshot module's shared state. */
        fun orchestrator(context: Context): ScreenshotCapturer =
            capturer ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // building an instance. Only the application context is passed to build.
                capturer ?: build(context.applicationContext).also { capturer = it }
            }

        /**
         * The sensitive view registry from AppContext goes to both the renderer and the engine,
         * and capabilities, telemetry and config are shared by the selector and the engine.
         */
        private fun build(context: Context): ScreenshotCapturer {
            val module = AppContext.getInstance()
            val telemetry = module.getCaptureTelemetry()
            val config = CaptureConfig()
            val occlusionTelemetry = OcclusionTelemetry()
            val capabilities = DeviceCapabilities(context, occlusionTelemetry)
            val pool = module.getBitmapPool(context)
            val renderer = OcclusionRenderer(
                module.getSensitiveViewRegistry(),
                module.getComposeOcclusionRepository(),
                module.getScreenshotStateHolder(),
                module.getOcclusionSettings(),
                module.getAITextOcclusionEngine(),
                occlusionTelemetry,
                OcclusionConfig()
            )
            val scanner = InputFieldScanner()
            // Keeps WebView rect snapshots in memory, keyed by slot; a later setItem on the same
            // slot replaces the earlier snapshot.
            val webViewCache = object : ItemRegistry {
                private val snapshots = ConcurrentHashMap<Int, WebViewRectSnapshot>()
                override fun setItem(slot: Int, group: WebViewRectSnapshot) { snapshots[slot] = group }
                override fun get(slot: Int): WebViewRectSnapshot? = snapshots[slot]
            }
            val probe = app.autofill.OcclusionDetector(WEBVIEW_SCAN_TIMEOUT_MS, webViewCache)
            val engine = ScreenshotCapturer2(
                capabilities,
                CaptureStrategySelector(capabilities, telemetry, config),
                ResourceManager(pool),
                telemetry,
                config,
                renderer,
                scanner,
                module.getSensitiveViewRegistry(),
                module.getOcclusionPolicy(),
                probe
            )
            // The engine attaches its own occlusion interceptor to each request.
            return ScreenshotCapturer(engine)
        }
    }
}
