package app.compose.semantics

import com.uxcam.screenaction.models.UXCamView

/**
 * The views the current touch event reached while screen-action tracking runs: each TouchTracker
 * the event passes adds its view, and every new event starts a fresh list.
 */
object ScreenActionTracker {
    @JvmField
    @Volatile
    var pendingActions: ArrayList<UXCamView> = ArrayList()

    @Volatile
    private var recording = false

    /** Whether the last event was a release, or reached a top-level view group. */
    @Volatile
    private var touching = false

    @JvmStatic
    fun isRecording(): Boolean = recording

    @JvmStatic
    fun setRecording(value: Boolean) {
        recording = value
    }

    @JvmStatic
    fun setPendingActions(actions: ArrayList<UXCamView>) {
        pendingActions = actions
    }

    @JvmStatic
    fun getActions(): ArrayList<UXCamView> = pendingActions

    @JvmStatic
    fun setTouching(value: Boolean) {
        touching = value
    }
}
