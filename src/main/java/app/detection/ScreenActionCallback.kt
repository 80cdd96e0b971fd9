package app.detection

import app.data.ScreenAction

/** Receives the screen action resolved for a gesture; null when nothing could be resolved. */
fun interface ScreenActionCallback {
    fun onScreenAction(screenAction: ScreenAction?)
}
