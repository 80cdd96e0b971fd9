package app.surfaces

import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

/** Finds the SurfaceViews in a view tree, in drawing order. */
class SurfaceViewFinder {
    fun findSurfaceViews(root: View): List<SurfaceView> {
        val found = ArrayList<SurfaceView>()
        collect(root, found)
        return found
    }

    private fun collect(view: View, out: MutableList<SurfaceView>) {
        if (view is SurfaceView) {
            out.add(view)
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
        }
    }
}
