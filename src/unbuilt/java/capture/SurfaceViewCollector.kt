package capture

import android.view.SurfaceView
import android.view.View

// Delegates collection for a root and its SurfaceView to the capturer.
internal class SurfaceViewCollector(
    private val capturer: PixelCopyCapturer,
) : (View, SurfaceView) -> List<View> {
    /**
     * The root and surface view are passed unchanged to the capturer.
     */
    override fun invoke(
        root: View,
        surfaceView: SurfaceView,
    ): List<View> = capturer.collectVisibleRectsOf(root, surfaceView)
}
