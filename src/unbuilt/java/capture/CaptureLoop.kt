/*
 * Composites each capturable view root onto the shared canvas in list order: patches are gathered
 * through the capturer and copied on the default dispatcher, then the root's overlay is drawn,
 * followed by the copied patches. The time budget measured from startTime is rechecked around each
 * costly step. The first failed check ends the loop, so later roots are left undrawn.
 */
package capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.SurfaceView
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Draws each capturable root's overlay and its copied surface patches onto the canvas,
// stopping once the time budget is exceeded. Patches are released when an item fails.
internal class CaptureLoop(
    private val items: List<PixelCopyCapturer.ClassifiedViewRoot>,
    private val capturer: PixelCopyCapturer,
    private val excluded: Set<Int>,
    private val collect: (View) -> List<View>,
    private val draw: (View, SurfaceView) -> List<View>,
    private val canvas: Canvas,
    private val baseBounds: PixelCopyCapturer.BaseWindowBounds,
    private val scaleX: Float,
    private val scaleY: Float,
    private val bitmap: Bitmap,
    private val attempts: Ref.IntRef,
    private val startTime: Long,
) {
    suspend fun runOn(scope: CoroutineScope) {
        for (item in items) {
            if (capturer.isTimeBudgetExceededOf(startTime, items)) break
            // Declared outside try so that both catch blocks can release whatever was copied
            // before a failure.
            var copiedPatches = emptyList<Any>()
            try {
                val root = item.root
                if (!capturer.isCapturableOf(root)) continue
                val patches =
                    if (root.id in excluded) {
                        emptyList()
                    } else {
                        if (capturer.isTimeBudgetExceededOf(startTime, items)) {
                            break
                        }
                        capturer.collectPatchesOf(listOf(item), collect, draw)
                    }
                if (patches.isNotEmpty()) {
                    if (capturer.isTimeBudgetExceededOf(startTime, items)) {
                        break
                    }
                    copiedPatches =
                        withContext(Dispatchers.Default) {
                            BitmapChunkWriter(capturer, patches).runOn(this)
                        }
                    if (capturer.isTimeBudgetExceededOf(startTime, items)) {
                        // Copied patches that will not be drawn are released before stopping.
                        capturer.releasePatchesOf(copiedPatches)
                        break
                    }
                }
                capturer.drawOverlayOf(canvas, root, baseBounds, scaleX, scaleY)
                if (copiedPatches.isNotEmpty()) {
                    capturer.drawSurfacePatchesAlias(copiedPatches, bitmap, canvas, baseBounds.left, baseBounds.top, baseBounds.right, baseBounds.bottom)
                    if (capturer.isTimeBudgetExceededOf(startTime, items)) {
                        break
                    }
                }
                // Counts only roots drawn without an exception; skipped or failed roots do not add
                // to the shared counter.
                attempts.element++
            } catch (e: CancellationException) {
                capturer.releasePatchesOf(copiedPatches)
                // Cancellation is rethrown after cleanup so the coroutine still ends; any other
                // exception drops just this root and the loop continues.
                throw e
            } catch (_: Exception) {
                capturer.releasePatchesOf(copiedPatches)
            }
        }
    }
}
