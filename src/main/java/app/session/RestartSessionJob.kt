/*
 * Restarts the session in several steps. It stops a running session or cancels an in-progress
 * verification, waits, resets the repository's session fields, and then starts a new session from
 * idle. It also logs a startNewSession analytics event, and it catches and logs any exception, so
 * callers never see a failure.
 */
package app.session

import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.launch
import java.util.HashMap

internal suspend fun SessionManager3.restartSessionJob() {
    try {
        if (state.lifecycleManager.stateFlow.value is RunningState) {
            Verbose.i("[NEW_SESSION] Active session detected -> stopping", Verbose.LogTag.SESSION)
            // A running session is stopped through requestStop before the new one is started.
            settings().requestStop(true, "", false, null)
        } else if (state.lifecycleManager.stateFlow.value is VerifyingSession) {
            Verbose.i("[NEW_SESSION] Verification in progress -> cancelling", Verbose.LogTag.SESSION)
            val state = state
            // The state is read again just before launching, because it may have left verification
            // since the check above; the cancel is launched on asyncScope and is not joined.
            if (state.lifecycleManager.stateFlow.value is VerifyingSession) {
                state.asyncScope.launch {
                    LifecycleTask({ CancelCoroutine(this@restartSessionJob).cancel() }, "cancel verification").run()
                }
            }
        }

        // Runs after the cancel was only launched, so the restart can continue while that
        // cancellation is still in progress.
        waitForRunningState(2000L)

        // Clears the active flags, the activity reference and the stop request so that
        // startSession does not see leftovers from the old session.
        sessionRepository.sdkActive.set(false)
        sessionRepository.sessionActive = false
        sessionRepository.activityRef = null
        sessionRepository.stopRequested = false

        startSession(IdleState3.instance, false)

        Analytics.logEvent(
            "[ #event# ]".replace("#event#", "startNewSession"),
            HashMap<String, Any>()
        )

        Verbose.i("New Session Start requested", Verbose.LogTag.SESSION)
    } catch (e: Exception) {
        Verbose.debugE("Failed to restart session cleanly: ${ErrorFormatter.format(e)}")
    }
}
