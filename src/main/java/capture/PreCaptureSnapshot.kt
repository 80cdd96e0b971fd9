package capture

import app.occlusion.OcclusionGroup
import app.occlusion.ScrollPosition
import kotlinx.coroutines.Deferred

/**
 * What was measured just before a copy: the occlusion, the scroll offsets of each root's
 * scrollable views, and for each occluded view the scroll containers above it.
 */
internal class PreCaptureSnapshot(
    val occlusion: OcclusionGroup?,
    val scrollPositions: Map<Int, Map<Int, ScrollPosition>>,
    val capturedAt: Long,
    val scrollChains: Map<Int, List<Int>>,
    val occlusionJob: Deferred<*>?,
)
