package app.screenaction.session

import android.view.View
import app.detection.ScreenActionCallback
import app.gesture.GestureData
import app.occlusion.ComposeOcclusion
import app.screenaction.gesture.GestureTarget
import app.viewdata.ViewDataFactory
import com.uxcam.screenaction.compose.ComposeRootsProvider
import com.uxcam.screenaction.compose.ComposeScreenActionProvider
import com.uxcam.screenaction.models.UXCamOccludeView
import com.uxcam.screenaction.models.UXCamView

/**
 * Builds the screen action of a touched view with the view-data factory. A view that is hidden
 * from recordings (an occluded view or one inside it), or a gesture on an occluded Compose
 * element, gives an action without the view's details.
 */
class SessionConfigImpl(
    private val rootsProvider: ViewDataFactory,
    private val composeScreenActionProvider: ComposeScreenActionProvider?,
    private val composeRootsProvider: ComposeRootsProvider?,
) : SessionConfig {

    override fun dispatch(
        scale: Float,
        targetView: UXCamView,
        occludeViews: ArrayList<UXCamOccludeView>,
        gesture: GestureData,
        rootViews: List<GestureTarget>,
        occlusionRects: List<ComposeOcclusion>,
        callback: ScreenActionCallback,
    ) {
        val view = targetView.view.get()
        if (view == null) {
            callback.onScreenAction(null)
            return
        }
        val hiddenView = occludeViews.any { occluded ->
            val hidden = occluded.view.get()
            hidden != null && isSelfOrDescendant(view, hidden)
        }
        val x = gesture.getX().toFloat()
        val y = gesture.getY().toFloat()
        val hiddenCompose = occlusionRects.any {
            x >= it.parentX + it.x && x <= it.parentX + it.right && y >= it.parentY + it.y && y <= it.parentY + it.bottom
        }
        callback.onScreenAction(rootsProvider.createViewData(targetView, scale, hiddenView || hiddenCompose))
    }

    private fun isSelfOrDescendant(view: View, ancestor: View): Boolean {
        var current: Any? = view
        while (current is View) {
            if (current === ancestor) return true
            current = current.parent
        }
        return false
    }
}
