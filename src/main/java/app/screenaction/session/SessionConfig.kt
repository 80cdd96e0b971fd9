package app.screenaction.session

import app.detection.ScreenActionCallback
import app.gesture.GestureData
import app.occlusion.ComposeOcclusion
import app.screenaction.gesture.GestureTarget
import com.uxcam.screenaction.models.UXCamOccludeView
import com.uxcam.screenaction.models.UXCamView

/** Resolves what a gesture hit into a screen action and hands it to the callback. */
interface SessionConfig {
    fun dispatch(
        scale: Float,
        targetView: UXCamView,
        occludeViews: ArrayList<UXCamOccludeView>,
        gesture: GestureData,
        rootViews: List<GestureTarget>,
        occlusionRects: List<ComposeOcclusion>,
        callback: ScreenActionCallback,
    )
}
