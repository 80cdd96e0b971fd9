/*
 * Reads the window manager's internal fields by reflection to list the root view of every window.
 * Each root is paired with its on-screen bounds and layout params, and only roots that are
 * currently shown are returned.
 */
package app.screenaction

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import app.screenaction.gesture.GestureTarget
import app.screenaction.util.ReflectionUtils

abstract class WindowRootsReader {

    companion object {
        fun getRootViews(activity: Activity): ArrayList<GestureTarget> {
            val viewInfoList = ArrayList<GestureTarget>()
            var wm: Any?

            try {
                ReflectionUtils.requireField("mWindowManager", activity.windowManager::class.java)
                wm = ReflectionUtils.getField("mWindowManager", activity.windowManager)
            } catch (t: Throwable) {
                wm = ReflectionUtils.getField("mGlobal", activity.windowManager)
            }

            // mRoots and mParams are read as parallel lists, so the root at index i is paired with
            // the params at the same index.
            val views = ReflectionUtils.getField("mRoots", wm) as List<*>
            val params = ReflectionUtils.getField("mParams", wm) as List<WindowManager.LayoutParams>
            val viewsArray = views.toTypedArray()
            val paramsArray = params.toTypedArray()

            for (i in viewsArray.indices) {
                val view = ReflectionUtils.getField("mView", viewsArray[i]) as View

                val location = IntArray(2)
                // Bounds come from the screen position plus the view size: a position of (0, 100)
                // with size 1080x200 gives Rect(0, 100, 1080, 300).
                view.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val right = left + view.width
                val bottom = top + view.height
                val rect = Rect(left, top, right, bottom)

                // Bounds are computed for every root, but only roots that are currently shown are
                // added.
                if (view.isShown) {
                    viewInfoList.add(GestureTarget(view, rect, paramsArray[i]))
                }
            }

            return viewInfoList
        }
    }
}
