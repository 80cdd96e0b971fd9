package capture

import kotlinx.coroutines.CoroutineScope

// Hands the collected patches to the capturer and returns what it produced.
internal class BitmapChunkWriter(
    private val capturer: PixelCopyCapturer,
    private val overlays: List<Any>,
) {
    /**
     * Runs on whatever dispatcher the caller chose; CaptureLoop uses Dispatchers.Default.
     */
    suspend fun runOn(scope: CoroutineScope): List<Any> = capturer.collectOverlayPatchesOf(overlays)
}
