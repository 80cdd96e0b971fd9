package app.occlusion

import com.uxcam.screenshot.model.UXCamOcclusion
import screenshot.occlusion.OcclusionMapper
import screenshot.occlusion.RuleSource
import screenshot.occlusion.ScreenId
import screenshot.occlusion.ScreenOcclusionPolicy

/**
 * The public occlusion settings by screen name, over the rule engine: occlusions added from the
 * start configuration become config rules; lookups give the full-screen occlusion of a screen
 * (overlay, blur, AI text) and whether its text fields are occluded.
 */
class OcclusionRulesRepository(private val policy: ScreenOcclusionPolicy) {

    /** Adds a configured occlusion for the screens it names (all screens when it names none). */
    fun add(occlusion: UXCamOcclusion) {
        policy.addRules(OcclusionMapper.INSTANCE.rulesFor(occlusion, RuleSource.CONFIG))
    }

    /** The full-screen occlusion for [screenName], or null when none applies. */
    fun getOcclusion(screenName: String): UXCamOcclusion? =
        OcclusionMapper.INSTANCE.toOcclusion(policy.getDecision(ScreenId(screenName)))

    /** True when [screenName] has a view-level rule (occlude all text fields). */
    fun isOccluded(screenName: String): Boolean = policy.isOccluded(ScreenId(screenName))
}
