package app.occlusion

/**
 * Capture settings: whether occlusion and the View.draw fallback run, their time budgets, the
 * largest fallback bitmap, and the scroll compensation of PixelCopy frames.
 */
data class CaptureConfig(
    val occlusionEnabled: Boolean = true,
    val fallbackEnabled: Boolean = true,
    val captureTimeout: Long = 600L,
    val fallbackTimeout: Long = 400L,
    val maxFallbackWidth: Int = 1080,
    val maxFallbackHeight: Int = 1920,
    /** Rects are shifted by scroll movement up to this many pixels; beyond it the copy is retried. */
    val scrollDeltaThreshold: Float = 48f,
    val scrollCompensationEnabled: Boolean = true,
) {
    fun isOcclusionEnabled(): Boolean = occlusionEnabled
    fun isFallbackEnabled(): Boolean = fallbackEnabled
    fun captureTimeoutMs(): Long = captureTimeout
    fun fallbackTimeoutMs(): Long = fallbackTimeout
    fun maxFallbackWidth(): Int = maxFallbackWidth
    fun maxFallbackHeight(): Int = maxFallbackHeight
}
