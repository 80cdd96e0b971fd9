package app.occlusion

/** How much capture and blur work the device can afford per frame. */
data class RenderBudget(
    val maxFrameTimeNs: Long,
    val maxBlurRadius: Int,
    val maxDownscaleRatio: Float,
    val shouldThrottle: Boolean,
    val maxConsecutiveStack: Float,
)
