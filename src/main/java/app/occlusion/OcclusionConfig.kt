package app.occlusion

import android.graphics.Color
import app.session.FeatureFlags

/**
 * Renderer settings: the occlusion colour and whether the GPU blur runs. AI text occlusion runs
 * once the start configuration turned its feature on (a configured AI text occlusion does).
 */
data class OcclusionConfig(
    val overlayColor: Int = Color.BLACK,
    val gpuBlurEnabled: Boolean = false,
) {
    val aiTextEnabled: Boolean
        get() = FeatureFlags.isEnabled("ai_text_occlusion")
}
