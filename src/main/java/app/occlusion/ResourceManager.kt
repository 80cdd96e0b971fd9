package app.occlusion

import android.graphics.Bitmap

/** Hands out capture bitmaps from the pool and the callback that gives them back. */
class ResourceManager(private val pool: BitmapPool) {

    fun acquireBitmap(requirements: ResourceRequirements): Bitmap =
        pool.getBitmap(requirements.width, requirements.height, requirements.config)

    fun bitmapReturnCallback(): (Bitmap) -> Unit = { pool.putBitmap(it) }
}
