package capture

import app.occlusion.OcclusionGroup

/** The occlusion after scroll compensation; [exceeded] asks for another copy. */
internal class ScrollAdjustment(val occlusion: OcclusionGroup?, val maxDelta: Float, val exceeded: Boolean)
