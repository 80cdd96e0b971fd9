package app.occlusion

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * A captured bitmap with what the renderer needs to occlude it: the capture metadata, the
 * parameters of the views to occlude, extra rects to cover, and the callback that returns the
 * bitmap to its pool.
 */
data class CapturedFrame(
    val bitmap: Bitmap,
    val source: String? = null,
    val metadata: FrameMetadata,
    val occludeRects: List<Rect> = emptyList(),
    val occlusionParams: OcclusionParams? = null,
    val attributes: Map<String, Any?> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis(),
    val occlusion: OcclusionGroup? = null,
    val crossPlatformOcclusionRects: List<Rect> = emptyList(),
    val returnToPool: ((Bitmap) -> Unit)? = null,
) {
    /** Gives the bitmap back to its pool, or recycles it when it has none. */
    fun recycle() {
        BitmapPool.release(bitmap, returnToPool)
    }
}
