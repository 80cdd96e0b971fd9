package app.occlusion

import android.graphics.Rect
import android.view.ViewGroup
import app.autofill.CaptureRequest
import app.autofill.SensitiveViewFinder
import app.autofill.SensitiveViewRegistry
import app.screenaction.gesture.GestureTarget
import app.session.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import screenshot.occlusion.ScreenId
import screenshot.occlusion.ScreenOcclusionPolicy

/**
 * Finds protected views on screen so the renderer can cover them in a capture.
 *
 * The view-tree scan runs either directly in [OcclusionInterceptor.createParams] or, on the
 * suspending path, on the main dispatcher before rendering. The probe lookup only runs when
 * the "webview_occlusion_new_pipeline_enabled" feature flag is on.
 */
class OcclusionDetector(
    // Builds the occlusion parameters for a capture
    private val renderer: OcclusionRenderer?,
    // Scans a view tree for protected views
    private val scanner: SensitiveViewFinder?,
    // Receives the protected views found under each root view
    private val tracker: SensitiveViewRegistry?,
    // Per-screen occlusion rules
    private val filter: ScreenOcclusionPolicy?,
    // Looks up protected views of the activity within the given views
    private val probe: app.autofill.OcclusionDetector?
) {
    // When the request carries no view roots, falls back to the window's decor view
    // together with its on-screen bounds and layout attributes.
    private fun withDecorViewBounds(r: FrameCaptureRequest): FrameCaptureRequest {
        // Roots supplied with the request take precedence over the decor view fallback.
        if (r.viewRoots.isNotEmpty()) return r
        val window = r.activity.window ?: return r
        val decor = window.decorView ?: return r
        // A detached decor view has no meaningful screen location, so the request is left
        // unchanged.
        if (!decor.isAttachedToWindow) return r

        val loc = IntArray(2)
        decor.getLocationOnScreen(loc)
        // Bounds are screen offset plus view size; a decor at (0, 63) sized 1080x2337 gives
        // Rect(0, 63, 1080, 2400).
        val screenBounds = Rect(
            loc[0], loc[1], loc[0] + decor.width, loc[1] + decor.height
        )
        return r.copy(viewRoots = listOf(GestureTarget(decor, screenBounds, window.attributes)))
    }

    /**
     * Runs the same scan as [reportOccludedViews] on the main dispatcher.
     */
    private suspend fun runScanOnDispatcher(r: FrameCaptureRequest) {
        if (scanner == null || tracker == null) return
        // View trees must be read on the main thread; `immediate` skips a redispatch when the
        // caller is already there.
        withContext(Dispatchers.Main.immediate) {
            try {
                val screen = r.screenTagName ?: r.activity.javaClass.simpleName
                // With no policy, screens are treated as having no occlusion rule.
                val ignore = filter?.isOccluded(ScreenId(screen)) ?: false
                for (f in r.viewRoots) {
                    // Each root is guarded separately so a failure in one tree does not skip the
                    // remaining roots.
                    try {
                        val v = f.view
                        if (v is ViewGroup) {
                            // Results are keyed by the tree's root view, so roots in the same
                            // window share one entry.
                            val key = CaptureRequest.of(v.rootView)
                            val found = scanner.findSensitiveViews(v, screen, true, ignore)
                            tracker.registerAutoViews(key, found)
                            tracker.applyManualDescriptors(v)
                        }
                    } catch (_: Exception) {}
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Scans visible view roots for protected elements and reports them to the tracker.
     */
    private fun reportOccludedViews(r: FrameCaptureRequest) {
        if (scanner == null || tracker == null) return
        try {
            val screen = r.screenTagName ?: r.activity.javaClass.simpleName
            val ignore = filter?.isOccluded(ScreenId(screen)) ?: false
            for (f in r.viewRoots) {
                try {
                    val v = f.view
                    if (v is ViewGroup) {
                        val key = CaptureRequest.of(v.rootView)
                        val found = scanner.findSensitiveViews(v, screen, true, ignore)
                        tracker.registerAutoViews(key, found)
                        tracker.applyManualDescriptors(v)
                    }
                } catch (_: Exception) {}
            }
        } catch (_: Exception) {}
    }

    /**
     * Asks the probe for protected views within the request's view roots;
     * null when there is no probe, nothing was found or the lookup failed.
     */
    private suspend fun collectOccludedViews(r: FrameCaptureRequest): List<WebViewRectSnapshot>? {
        return try {
            val screen = r.screenTagName ?: r.activity.javaClass.simpleName
            val ignore = filter?.isOccluded(ScreenId(screen)) ?: false
            val views = r.viewRoots.map { it.view }
            val found = probe?.detectOcclusion(r.activity, views, ignore, 500) ?: return null
            // An empty result becomes null, the same as "no probe", so callers handle one case.
            found.ifEmpty { null }
        } catch (_: Exception) { null }
    }

    inner class OcclusionInterceptor : SnapshotProvider.IMaskHandler {
        override fun createParams(request: FrameCaptureRequest): OcclusionParams? {
            return try {
                val r = withDecorViewBounds(request)
                // Scan synchronously before building the parameters
                if (scanner != null && tracker != null) reportOccludedViews(r)
                // Compute occlusion parameters
                renderer!!.createOcclusionParams(r)
            } catch (_: Exception) {
                // Any failure, including the scan or the renderer, yields no parameters instead of
                // failing the capture.
                null
            }
        }

        override suspend fun scanAsync(request: FrameCaptureRequest): List<WebViewRectSnapshot>? {
            val async = FeatureFlags.isEnabled("webview_occlusion_new_pipeline_enabled")
            // Null means the probe pipeline did not run, not that nothing is protected.
            if (!async || probe == null) return null
            return collectOccludedViews(request)
        }

        override suspend fun resolveParams(request: FrameCaptureRequest): OcclusionParams? {
            val r = try { withDecorViewBounds(request) } catch (_: Exception) { return null }
            try {
                if (scanner != null && tracker != null) runScanOnDispatcher(r)
            } catch (_: Exception) {
                // A failed scan aborts the whole result instead of rendering with stale tracker
                // data.
                return null
            }
            val views = try {
                val async = FeatureFlags.isEnabled("webview_occlusion_new_pipeline_enabled")
                if (!async || probe == null) null else collectOccludedViews(r)
            } catch (_: Exception) { return null }
            return try {
                // The probe's views replace the renderer's list; they are null when the flag is
                // off or nothing was found.
                renderer!!.createOcclusionParamsAsync(r)?.copy(occludedViews = views)
            } catch (_: Exception) { null }
        }
    }

    fun createInterceptor(enabled: Boolean): SnapshotProvider.IMaskHandler? {
        // An interceptor exists only with a renderer, which the non-null assertions inside it rely
        // on.
        return if (enabled && renderer != null) OcclusionInterceptor() else null
    }

    companion object
}
