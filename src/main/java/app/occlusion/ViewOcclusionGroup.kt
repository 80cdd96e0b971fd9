package app.occlusion

import app.screenaction.gesture.GestureTarget

/** The views to occlude under one window root. */
data class ViewOcclusionGroup(
    val target: GestureTarget,
    val rects: List<OcclusionRect>,
)
