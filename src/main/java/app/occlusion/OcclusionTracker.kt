package app.occlusion

/** The capture's pooled bitmaps, released when the system is short of memory. */
class OcclusionTracker(private val pool: BitmapPool) {

    /** Recycles every pooled bitmap; bitmaps in use are not touched. */
    fun release() {
        pool.clear()
    }
}
