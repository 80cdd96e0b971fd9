package capture

import app.occlusion.OcclusionGroup

/** A window copy and the occlusion measured for it (shifted by scrolling since). */
internal class PixelCopyResult(val outcome: WindowCopyOutcome, val occlusion: OcclusionGroup?)
