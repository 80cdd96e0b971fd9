package app.occlusion

import android.graphics.Color

/** Renderer settings: the occlusion colour and whether the GPU blur and AI text paths run. */
data class OcclusionConfig(
    val overlayColor: Int = Color.BLACK,
    val gpuBlurEnabled: Boolean = false,
    val aiTextEnabled: Boolean = true,
)
