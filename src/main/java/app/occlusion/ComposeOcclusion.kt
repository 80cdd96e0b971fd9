package app.occlusion

import android.view.View
import java.lang.ref.WeakReference

/** A Compose element to occlude: its bounds inside its host view and the host's offset. */
data class ComposeOcclusion(
    val view: WeakReference<View>,
    val x: Float,
    val y: Float,
    val right: Float,
    val bottom: Float,
    val parentX: Float,
    val parentY: Float,
)
