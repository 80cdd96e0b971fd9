/*
 * Runs the deferred activity phase of a session start by awaiting activation on the starter, and
 * logs a warning when the awaited result says the phase is no longer pending.
 */
package app.session

import android.app.Activity
import com.uxcam.screenaction.log.Verbose

internal class ActivityPhaseCoroutine(
    private val starter: SessionManager3,
    private val session: SessionContext,
    private val activity: Activity,
) {
    suspend fun execute() {
        val stillPending: Boolean = starter.awaitActivation(session, activity)
        if (!stillPending) {
            Verbose.debugW("[SESSION_START] Deferred activity phase superseded for ${session.localSessionId}")
        }
    }
}
