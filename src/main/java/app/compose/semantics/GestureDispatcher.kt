package app.compose.semantics

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.screenaction.TouchTracker
import app.screenaction.ViewGroupRefresher
import app.screenaction.device.NodeProvider
import app.screenaction.util.ReflectionUtils
import app.util.ActivityHelper
import com.uxcam.screenaction.models.UXCamView
import kotlinx.coroutines.runBlocking

/**
 * Screen-action tracking for views: before a touch reaches the views, every view under the front
 * activity's windows gets its touch listener wrapped in a TouchTracker (keeping the app's own
 * listener), so the views the touch reaches are collected for GestureTracker.
 */
class GestureDispatcher(private val screenName: String?, private val nodeProvider: NodeProvider) {

    /** Flutter screens report their actions through the API facade, so they are left alone. */
    fun collectViews() {
        if ("flutter" == screenName) return
        val activity = ActivityHelper.currentContext() as? Activity ?: return
        ScreenActionTracker.setRecording(true)
        ScreenActionTracker.setPendingActions(ArrayList())
        runBlocking { ViewGroupRefresher(nodeProvider.getRootViews(activity), this@GestureDispatcher).refresh() }
    }

    /** Wraps the touch listener of each view below group, depth first; wrapped views are kept. */
    fun refresh(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            val listenerInfo = ReflectionUtils.getFieldSafe("mListenerInfo", child)
            val listener = ReflectionUtils.getFieldSafe("mOnTouchListener", listenerInfo) as? View.OnTouchListener
            if (listener !is TouchTracker) {
                child.setOnTouchListener(TouchTracker(listener, i))
            }
            if (child is ViewGroup) refresh(child)
        }
    }

    companion object {
        /** The views the last touch event reached, innermost first. */
        @JvmStatic
        fun getCollectedViews(): ArrayList<UXCamView> = ArrayList(ScreenActionTracker.getActions())

        /** Drops the collected views, e.g. when the back key leaves the screen. */
        @JvmStatic
        fun dispatchPending() {
            ScreenActionTracker.setPendingActions(ArrayList())
            ScreenActionTracker.setTouching(false)
        }
    }
}
