package app.occlusion

/**
 * Keeps the occlusions of the screen being left for the length of a screen transition: a
 * transition that starts carries a snapshot, which every frame covers until the new screen is
 * recorded as stable.
 */
class OcclusionIntervalTracker {
    @Volatile
    private var current: OcclusionSnapshot? = null

    fun recordTransition(
        screenName: String,
        previousScreenName: String?,
        startTime: Long?,
        stable: Boolean,
        snapshot: OcclusionSnapshot?,
    ) {
        current = if (stable) null else snapshot
    }

    /** The occlusions of the transition in progress; null when there is none. */
    fun snapshot(): OcclusionSnapshot? = current
}
