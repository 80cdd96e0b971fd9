/*
 * Refreshes Compose actions under the wrapped child on every third call, counting calls in a
 * counter shared through GestureDispatcher.
 */
package app.screenaction

import android.view.View
import android.view.ViewGroup
import app.compose.semantics.ComposeActionFinder
import app.compose.semantics.GestureDispatcher

class ChildRefreshCoroutine(private val child: View) {

    suspend fun refresh() {
        // Counts 0, 3, 6 and so on trigger a refresh because the counter is read before it is
        // incremented. The child must be a ViewGroup, or the cast throws.
        if (GestureDispatcher.refreshCount % 3 == 0) {
            ComposeActionFinder.refreshActions(child as ViewGroup)
        }
        GestureDispatcher.refreshCount++
    }
}
