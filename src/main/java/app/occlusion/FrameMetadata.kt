package app.occlusion

/**
 * How a frame was captured: "PixelCopy" or "LegacyDraw", how long it took, and the display
 * density and orientation at capture time. The renderer maps rects by [captureMethod].
 */
data class FrameMetadata(
    val captureMethod: String,
    val captureDurationMs: Long,
    val density: Float,
    val orientation: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val adjusted: Boolean = false,
)
