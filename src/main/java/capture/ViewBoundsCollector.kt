package capture

import android.view.SurfaceView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Reads visibility and size of the surface view, and its screen location when it is
// shown with a non-empty size.
internal class ViewBoundsCollector(
    private val visible: Ref.BooleanRef,
    private val view: SurfaceView,
    private val width: Ref.IntRef,
    private val height: Ref.IntRef,
    private val location: IntArray,
) {
    suspend fun runOn(scope: CoroutineScope) {
        visible.element = view.isShown
        width.element = view.width
        height.element = view.height
        // The location is read only for a shown view with a positive width and height. Otherwise
        // the array keeps whatever it held before.
        if (visible.element && width.element > 0 && height.element > 0) {
            view.getLocationOnScreen(location)
        }
    }
}
