package app.occlusion

import android.app.Activity
import app.screenaction.gesture.GestureTarget

/**
 * One capture of [activity]: the window roots to capture, the bitmap size, the screen names the
 * occlusion rules are looked up under, and the provider that finds the views to occlude.
 */
data class FrameCaptureRequest(
    val activity: Activity,
    val viewRoots: List<GestureTarget>,
    val scalingFactor: Float,
    val hasPopups: Boolean,
    val requirements: ResourceRequirements,
    val preferences: OcclusionPreferences,
    val screenTagName: String?,
    val currentScreenName: String?,
    val previousScreenName: String?,
    val occlusionSnapshotProvider: SnapshotProvider.IMaskHandler?,
    val screenContextId: Long?,
    val isScreenContextStable: Boolean,
)
