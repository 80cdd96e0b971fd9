/*
 * Walks the gesture targets in list order and asks the dispatcher to refresh each one whose view
 * is a ViewGroup, skipping plain views.
 */
package app.screenaction

import android.view.ViewGroup
import app.compose.semantics.GestureDispatcher
import app.screenaction.gesture.GestureTarget

class ViewGroupRefresher(
    private val views: List<GestureTarget>,
    private val tracker: GestureDispatcher
) {
    suspend fun refresh() {
        for (view in views) {
            val targetView = view.view
            if (targetView is ViewGroup) {
                tracker.refresh(targetView)
            }
        }
    }
}
