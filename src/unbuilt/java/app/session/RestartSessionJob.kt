package app.session

import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Stops a running session or cancels verification, clears store flags, then starts a new manual
 * session. Any exception is logged and not rethrown.
 */
private suspend fun SessionManager3.restartSessionJob() {
    try {
        if (sessionState.lifecycleManager.stateFlow.value is RunningState) {
            Verbose.i("[NEW_SESSION] Active session detected -> stopping", Verbose.LogTag.SESSION)
            session.stopSession()
        } else if (sessionState.lifecycleManager.stateFlow.value is VerifyingSession) {
            Verbose.i("[NEW_SESSION] Verification in progress -> cancelling", Verbose.LogTag.SESSION)
            val state = sessionState
            // The state is read again just before launching, so no cancel task starts if
            // verification ended in between.
            if (state.lifecycleManager.stateFlow.value is VerifyingSession) {
                state.asyncScope.launch {
                    LifecycleTask(CancelVerificationAction(state), "cancel verification").run()
                }
            }
        }

        waitForRunningState(2000L)

        // These flags are cleared after the stop or cancel step and before startSession, so the
        // new session does not inherit them.
        sessionStore.cleanupInProgress.set(false)
        sessionStore.sessionActive = false
        sessionStore.activityRef = null
        sessionStore.stopRequested = false

        startSession(StartTriggerType.MANUAL, startParams)

        Analytics.logEvent(
            "[ #event# ]".replace("#event#", "startNewSession"),
            HashMap()
        )

        Verbose.i("New Session Start requested", Verbose.LogTag.SESSION)
    } catch (e: Exception) {
        Verbose.debugE("Failed to restart session cleanly: ${ErrorFormatter.format(e)}")
    }
}
