/*
 * Result for one WebView, chosen from its samples; isFallback marks a cached snapshot reused after
 * sampling failed.
 */
package app.occlusion

import android.graphics.RectF

data class WebViewRectSnapshot(
    val webViewId: Int,
    val rects: List<RectF>,
    val url: String?,
    val scrollX: Int,
    val scrollY: Int,
    val capturedAtMs: Long,
    val isFallback: Boolean,
    val samples: List<TimedRectSample>
)
