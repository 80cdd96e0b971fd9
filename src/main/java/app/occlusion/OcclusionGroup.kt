package app.occlusion

/** The occlusion of a frame with the scroll positions it was measured at. */
data class OcclusionGroup(
    val views: List<ViewOcclusionGroup>,
    val timestamp: Long,
    val scrollSnapshot: ScrollSnapshot?,
)
