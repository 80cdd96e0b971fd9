package app.occlusion

import android.graphics.RectF
import app.autofill.ScanMode

/**
 * One view to occlude: its identity hash, its bounds relative to its window and on screen, how
 * it was registered, and its class name.
 */
data class OcclusionRect(
    val identifier: Int,
    val windowSpaceRect: RectF,
    val screenRect: RectF,
    val mode: ScanMode,
    val viewClass: String,
)
