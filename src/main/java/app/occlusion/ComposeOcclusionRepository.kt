package app.occlusion

import java.util.concurrent.CopyOnWriteArrayList

/** The Compose elements currently marked for occlusion. */
class ComposeOcclusionRepository {
    val occlusions: MutableList<ComposeOcclusion> = CopyOnWriteArrayList()
}
