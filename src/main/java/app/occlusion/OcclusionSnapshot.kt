package app.occlusion

import android.graphics.Rect
import occlusion.OcclusionArea

/** The occlusions kept over a screen transition: sensitive areas and pending rects, on screen. */
data class OcclusionSnapshot(
    val intervals: List<OcclusionArea>,
    val rects: List<Rect>,
)
