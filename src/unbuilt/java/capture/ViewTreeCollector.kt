package capture

import android.view.SurfaceView
import android.view.View

// Delegates collection for a root and its SurfaceView to the capturer.
internal class ViewTreeCollector(
    private val capturer: PixelCopyCapturer,
) : (View, SurfaceView) -> List<View> {
    /**
     * This does the same delegation as SurfaceViewCollector: the root and surface view go straight
     * to the capturer.
     */
    override fun invoke(
        root: View,
        surfaceView: SurfaceView,
    ): List<View> = capturer.collectVisibleRectsOf(root, surfaceView)
}
