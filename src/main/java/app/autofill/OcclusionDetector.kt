/*
 * Finds the screen rectangles of text-entry and marked elements inside every WebView under the
 * given decor views, so callers can cover them. Each WebView is scanned twice with injected
 * JavaScript, and each scan yields a TimedRectSample in screen pixels. When the two samples
 * disagree about layout, or a scan fails, the snapshot last stored in the ItemRegistry is returned
 * instead, marked isFallback. A fresh snapshot is written back to that registry under the
 * WebView's identity hash. detectOcclusion bounds all of this with an overall deadline; past it,
 * only cached snapshots are returned.
 */
package app.autofill

import android.app.Activity
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import app.occlusion.TimedRectSample
import app.occlusion.WebViewRectSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * WebView occlusion detector.
 *
 * Workflow:
 * - Find WebViews in the given decor views
 * - For each WebView, call [detectInWebView]
 * - Each snapshot is keyed by System.identityHashCode(webview)
 *
 * @param timeoutMillis JS evaluation timeout (ms)
 * @param cache         Shared snapshot cache (ItemRegistry)
 */
class OcclusionDetector(
    private val timeoutMillis: Long,
    private val cache: ItemRegistry?
) {

    companion object {
        /**
         * JavaScript array literal pasted verbatim into the script; an input whose lower-cased
         * type is in this list, or whose type is empty, counts as textual.
         */
        private const val FIELD_TYPES = "['text','email','number','search','tel','url','password','datetime','datetime-local','month','week','time','color']"
    }

    // ═══════════════════════════════════════════════
    // Public API
    // ═══════════════════════════════════════════════

    suspend fun detectOcclusion(
        activity: Activity,
        decorViews: List<View>,
        includeActionFields: Boolean,
        awaitDelayMs: Long
    ): List<WebViewRectSnapshot> {
        // Double JS flow with samples
        val snapshots = withTimeoutOrNull(awaitDelayMs) {
            // Views are walked and scanned on the main thread, and the whole pass is bounded by
            // awaitDelayMs; if the deadline passes, withTimeoutOrNull yields null and the cache
            // fallback below runs.
            withContext(Dispatchers.Main) {
                val webViews = mutableListOf<WebView>()
                for (decorView in decorViews) collectWebViews(decorView, webViews)
                // A non-null empty list is returned here, so having no WebViews never triggers the
                // fallback path.
                if (webViews.isEmpty()) return@withContext emptyList<WebViewRectSnapshot>()
                coroutineScope {
                    val deferreds = webViews.map {
                        // These coroutines share the main thread and take turns only at their
                        // suspension points, which are mainly the waits for JavaScript results.
                        async { detectInWebView(activity, it, includeActionFields) }
                    }
                    deferreds.awaitAll().filterNotNull()
                }
            }
        }
        if (snapshots != null) {
            return snapshots
        }

        // Timeout? Fallback
        val webViews = mutableListOf<WebView>()
        // The view tree is walked again because the timed-out block's list is out of scope.
        for (decorView in decorViews) collectWebViews(decorView, webViews)
        val fallbackList = mutableListOf<WebViewRectSnapshot>()
        for (wv in webViews) {
            val id = System.identityHashCode(wv)
            // A WebView with no cached entry, or a null cache, adds nothing, so this list can be
            // shorter than the number of WebViews or empty.
            cache?.get(id)?.let { cached ->
                fallbackList.add(cached.copy(isFallback = true))
            }
        }
        return fallbackList
    }

    /**
     * Detects occlusion rects for a single WebView.
     * Falls back to the cached snapshot when sampling fails.
     */
    suspend fun detectInWebView(
        activity: Activity,
        webView: WebView,
        includeActionFields: Boolean
    ): WebViewRectSnapshot? = withContext(Dispatchers.Main) {
        return@withContext try {
            // The identity hash is the cache key, so a snapshot belongs to this exact WebView
            // instance rather than to its URL.
            val id = System.identityHashCode(webView)
            val url = webView.url
            // If the first scan yields null, the method returns the cached snapshot marked as
            // fallback, or null when nothing is cached.
            val samples = mutableListOf<TimedRectSample>()

            // 1. JS call
            val firstSample =
                scanWithJs(activity, webView, includeActionFields)
                    ?: return@withContext cache?.get(id)?.copy(isFallback = true)
            samples += firstSample

            // 2. JS call
            val sampleStart = SystemClock.uptimeMillis()
            // sampleStart is taken between the two scans and becomes capturedAtMs; if the second
            // scan fails, the result is built from the first sample alone.
            val secondSample =
                scanWithJs(activity, webView, includeActionFields)
                    ?: return@withContext pickNearestResult(id, url, samples, sampleStart)

            samples += secondSample

            // 3. On layout change, prefer the cached snapshot
            if (checkLayoutChange(samples)) {
                // When no cached snapshot exists, execution falls through and the freshly sampled
                // result is used despite the layout change.
                cache?.get(id)?.let { return@withContext it.copy(isFallback = true) }
            }

            val picked = pickNearestResult(id, url, samples, sampleStart)

            // pickNearestResult always sets isFallback to false, so any non-null pick is stored
            // for later fallbacks.
            if (picked != null && !picked.isFallback) {
                cache?.setItem(id, picked)
            }

            picked
        } catch (e: Exception) {
            // Any exception during sampling ends in the same cache lookup as a failed first scan.
            val id = System.identityHashCode(webView)
            cache?.get(id)?.copy(isFallback = true)
        }
    }

    // ═══════════════════════════════════════════════
    // Helpers
    // ═══════════════════════════════════════════════

    /**
     * Runs JS inside the WebView and returns rects + scroll snapshot as a sample.
     */
    private suspend fun scanWithJs(
        activity: Activity,
        webView: WebView,
        includeActionFields: Boolean
    ): TimedRectSample? = withTimeoutOrNull(timeoutMillis) {
        // If timeoutMillis passes before the callback fires, the coroutine is cancelled and the
        // scan yields null.
        suspendCancellableCoroutine<TimedRectSample?> { cont ->
            try {
                val loc = IntArray(2)
                // The WebView's on-screen origin is baked into the script, so the returned rects
                // are already in screen coordinates.
                webView.getLocationOnScreen(loc)
                val wvX = loc[0]
                val wvY = loc[1]

                val script = buildOcclusionScript(wvX, wvY, includeActionFields)

                webView.evaluateJavascript(script, object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        // A late callback arriving after a timeout must not resume a cancelled
                        // continuation.
                        if (!cont.isActive) return
                        try {
                            // parseRectList catches its own errors, so malformed output gives an
                            // empty or partial list here rather than null.
                            val rects = parseRectList(value, activity)
                            val scrollX = webView.scrollX
                            val scrollY = webView.scrollY
                            val uptimeMs = SystemClock.uptimeMillis()
                            cont.resume(
                                TimedRectSample(
                                    rects = rects,
                                    scrollX = scrollX,
                                    scrollY = scrollY,
                                    timestampMs = uptimeMs
                                )
                            )
                        } catch (e: Exception) {
                            if (cont.isActive) cont.resume(null)
                        }
                    }
                })
            } catch (e: Exception) {
                // Failures while starting evaluation, such as in getLocationOnScreen, also end the
                // scan with null.
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    private fun boundingRect(rects: List<RectF>): RectF {
        // Union box of all rects; for example, (10,20,50,60) and (30,5,80,40) give (10,5,80,60).
        if (rects.isEmpty()) return RectF(0f, 0f, 0f, 0f)
        var l = Float.MAX_VALUE
        var t = Float.MAX_VALUE
        var r = Float.MIN_VALUE
        var b = Float.MIN_VALUE
        for (rect in rects) {
            l = min(l, rect.left)
            t = min(t, rect.top)
            r = max(r, rect.right)
            b = max(b, rect.bottom)
        }
        return RectF(l, t, r, b)
    }

    private fun iou(a: RectF, b: RectF): Float {
        // IoU (Intersection over Union) =
        // (intersection area) / (union area)

        val ix1 = max(a.left, b.left)
        val iy1 = max(a.top, b.top)
        val ix2 = min(a.right, b.right)
        val iy2 = min(a.bottom, b.bottom)
        // Boxes that only touch or do not overlap score 0; for example, (0,0,10,10) against
        // (5,0,15,10) gives intersection 50 and union 100+100-50=150, so an IoU of about 0.33.
        if (ix2 <= ix1 || iy2 <= iy1) return 0f
        val inter = (ix2 - ix1) * (iy2 - iy1)
        val a1 = (a.right - a.left) * (a.bottom - a.top)
        val a2 = (b.right - b.left) * (b.bottom - b.top)
        val union = a1 + a2 - inter
        // A zero-area union, or a NaN one, returns 0 instead of dividing.
        if (!(union > 0f)) return 0f
        return inter / union
    }

    private fun checkLayoutChange(samples: List<TimedRectSample>): Boolean {
        if (samples.size < 2) return false
        val first = samples[0]
        val second = samples[1]
        // A change in the number of rects counts as a layout change whatever their positions.
        if (first.rects.size != second.rects.size) return true
        // Two samples with no rects show the same (empty) layout.
        if (first.rects.isEmpty()) return false
        val rectA = boundingRect(first.rects)
        val rectB = boundingRect(second.rects)
        val i = iou(rectA, rectB)
        // Boxes overlapping less than 90% by IoU count as moved or resized.
        if (i < 0.9f) return true
        val density = try {
            android.content.res.Resources.getSystem().displayMetrics.density
        } catch (_: Throwable) {
            1f
        }
        // The vertical shift limit is 6 density-independent pixels, for example 16.5 px at density
        // 2.75; the density defaults to 1 if it cannot be read.
        val thresholdY = 6f * density
        val dy = abs(rectB.top - rectA.top)
        if (dy >= thresholdY) return true

        return false
    }

    private fun collectWebViews(view: View, out: MutableList<WebView>) {
        // WebView is matched before ViewGroup, so the walk adds each WebView and does not descend
        // into its children; results follow depth-first child order.
        when (view) {
            is WebView -> out.add(view)
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    collectWebViews(view.getChildAt(i), out)
                }
            }
        }
    }

    private fun buildOcclusionScript(
        webviewX: Int,
        webviewY: Int,
        alwaysOccludeAction: Boolean
    ): String {
        // Each element's client rect is shifted by the visual-viewport offset, multiplied by the
        // viewport scale and devicePixelRatio, then offset by window.screenX/Y and the WebView's
        // screen origin, and truncated by parseInt. An element matched by more than one query is
        // pushed more than once.
        return """
            (function(){
                var webviewX=$webviewX;
                var webviewY=$webviewY;
                var occludeAllTextFields=$alwaysOccludeAction;
                var rects=[];

                function hideInput(){
                    var x=document.getElementsByTagName('input');
                    for(var i=0;i<x.length;i++){
                        var t='';try{t=(x[i].type||'').toLowerCase();}catch(e){}
                        var isTextual=($FIELD_TYPES.indexOf(t)>=0)||t=='';
                        if(t==='password'||occludeAllTextFields||isTextual){
                            var r=x[i].getBoundingClientRect();
                            occlude(r);
                        }
                    }
                }

                function hideTextarea(){
                    try{
                        var ta=document.getElementsByTagName('textarea');
                        for(var i=0;i<ta.length;i++){
                            var r=ta[i].getBoundingClientRect();
                            occlude(r);
                        }
                    }catch(e){}
                }

                function hideEditableAndClass(){
                    try{
                        var nodes=document.querySelectorAll('[contenteditable],.input-field');
                        for(var i=0;i<nodes.length;i++){
                            var r=nodes[i].getBoundingClientRect();
                            occlude(r);
                        }
                    }catch(e){}
                }

                function hideUxcamOccludeClass(){
                    var x=document.getElementsByClassName('uxcam-occlude');
                    for(var i=0;i<x.length;i++){
                        var r=x[i].getBoundingClientRect();
                        occlude(r);
                    }
                }

                function getComputedViewportTranslation(){
                    var t={x:0,y:0};
                    try{
                        if(window.visualViewport){
                            t.x=window.visualViewport.offsetLeft||0;
                            t.y=window.visualViewport.offsetTop||0;
                        }
                    }catch(e){}
                    return t;
                }

                function occlude(rect){
                    var tr=getComputedViewportTranslation();
                    var scale=1;
                    try{
                        if(window.visualViewport&&window.visualViewport.scale){
                            scale=window.visualViewport.scale;
                        }
                    }catch(e){}
                    var sx=(rect.left-tr.x)*scale;
                    var sy=(rect.top-tr.y)*scale;
                    var sr=(rect.right-tr.x)*scale;
                    var sb=(rect.bottom-tr.y)*scale;
                    var left=sx*window.devicePixelRatio+window.screenX+webviewX;
                    var top=sy*window.devicePixelRatio+window.screenY+webviewY;
                    var right=sr*window.devicePixelRatio+window.screenX+webviewX;
                    var bottom=sb*window.devicePixelRatio+window.screenY+webviewY;
                    rects.push([parseInt(left),parseInt(top),parseInt(right),parseInt(bottom)]);
                }

                hideUxcamOccludeClass();
                hideInput();
                hideTextarea();
                hideEditableAndClass();
                return JSON.stringify(rects);
            })()
        """.trimIndent()
    }

    private fun parseRectList(value: String?, activity: Activity): List<RectF> {
        // evaluateJavascript hands back the script's string result JSON-encoded, so a usable value
        // is wrapped in quotes.
        if (value.isNullOrEmpty() || value.length <= 1) return emptyList()
        if (value == "null" || value == "\"null\"") return emptyList()
        val out = mutableListOf<RectF>()
        try {
            // Stripping the outer quotes is enough because the array holds only numbers and so
            // contains no escaped characters.
            val unescaped = value.substring(1, value.length - 1)
            val jsonArray = JSONArray(unescaped)
            for (i in 0 until jsonArray.length()) {
                val a = jsonArray.getJSONArray(i)
                val l = a.getInt(0).toFloat()
                val t = a.getInt(1).toFloat()
                val r = a.getInt(2).toFloat()
                val b = a.getInt(3).toFloat()
                // Corners are reordered so left ≤ right and top ≤ bottom even if the script
                // produced inverted coordinates.
                out.add(RectF(min(l, r), min(t, b), max(l, r), max(t, b)))
            }
        } catch (_: Exception) {
            // ignore
        }
        // On a parse error, the rects read before the failure are still returned.
        return out
    }

    private fun pickNearestResult(
        webViewId: Int,
        url: String?,
        samples: List<TimedRectSample>,
        capturedAtMs: Long
    ): WebViewRectSnapshot? {
        if (samples.isEmpty()) return null
        // The sample nearest in time to capturedAtMs wins, and ties go to the earlier one; for
        // example, first at 1000, capture at 1005 and second at 1040 picks the first.
        val closest = samples.minByOrNull { sample ->
            abs(sample.timestampMs - capturedAtMs)
        } ?: samples.first()
        // All samples are kept in the snapshot, while rects and scroll come only from the chosen
        // one.
        return WebViewRectSnapshot(
            webViewId = webViewId,
            rects = closest.rects,
            url = url,
            scrollX = closest.scrollX,
            scrollY = closest.scrollY,
            capturedAtMs = capturedAtMs,
            isFallback = false,
            samples = samples
        )
    }
}
