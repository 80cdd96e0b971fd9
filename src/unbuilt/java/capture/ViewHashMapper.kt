/*
 * Maps each patch rect's view hash to the identity hash codes of the matching view's scrollable
 * ancestors, nearest first. Errors are contained per patch and per root, so one bad entry leaves
 * the rest of the map intact.
 */
package capture

import android.view.View
import kotlinx.coroutines.CoroutineScope
import model.OcclusionParams

// Maps each patch rect's view hash to the identity hashes of the scrollable ancestors
// of the matching view.
internal class ViewHashMapper(
    private val params: OcclusionParams,
    private val capturer: PixelCopyCapturer,
) {
    suspend fun runOn(scope: CoroutineScope): Map<Int, List<Int>> {
        val result = mutableMapOf<Int, List<Int>>()
        for (item in params.roots) {
            try {
                val root = item.viewRoot.view
                for (patchRect in item.patchRects) {
                    try {
                        // Rects whose hash matches no view under the root get no entry.
                        val targetView = capturer.findViewByHashOf(root, patchRect.viewHash) ?: continue

                        val parentHashes = mutableListOf<Int>()
                        var current: Any? = targetView.parent
                        while (current is View) {
                            if (capturer.isScrollableViewOf(current)) {
                                parentHashes.add(System.identityHashCode(current))
                            }
                            current = current.parent
                        }

                        // A repeated view hash overwrites the earlier entry; an empty list means
                        // no scrollable ancestor was found.
                        result[patchRect.viewHash] = parentHashes
                    } catch (_: Exception) {
                        // Best-effort per patch
                    }
                }
            } catch (_: Exception) {
                // Best-effort per item
            }
        }
        return result
    }
}
