/*
 * Runs a suspending block and logs any Exception it throws, tagged with the task name, so failures
 * never reach the caller.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import app.orientation.ErrorFormatter

class LifecycleTask(
    private val block: suspend () -> Unit,
    private val taskName: String
) {
    suspend fun run() {
        try {
            block()
        } catch (e: Exception) {
            Verbose.debugE(ErrorFormatter.format(e, StringBuilder("[LIFECYCLE] Failed to ").append(taskName).append(": ")))
        }
    }
}
