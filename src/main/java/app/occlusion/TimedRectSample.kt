/*
 * One scan's screen-pixel rects, WebView scroll position and uptime timestamp.
 */
package app.occlusion

import android.graphics.RectF

data class TimedRectSample(
    val rects: List<RectF>,
    val scrollX: Int,
    val scrollY: Int,
    val timestampMs: Long
)
