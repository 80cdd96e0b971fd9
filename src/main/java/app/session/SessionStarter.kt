/*
 * Runs one session start. It can first check that an app key is configured, then asks the use case
 * for a session and hands the resulting state to the manager. Any exception goes to the manager's
 * start-error handler.
 */
package app.session

import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose

/**
 * One-shot worker that runs a lifecycle start.
 */
internal class SessionStarter(
        private val manager: SessionManager3,
        private val startParams: SessionEvent2,
        private val checkAppKey: Boolean,
) {
    suspend fun start() {
        try {
            if (checkAppKey) {
                // A missing app key fails the start before any session is requested.
                val appKey = manager.configRepository.getConfig().appKey
                // Null and empty keys are treated the same: the lifecycle moves to failed with
                // PRECONDITION_FAILED and requestSession is never called.
                if (appKey.isNullOrEmpty()) {
                    Verbose.e(
                            "UXCam app key is not configured. Please call " +
                                    "UXCam.startWithConfiguration() with a valid app key.",
                            Verbose.LogTag.SESSION
                    )
                    manager.lifecycleManager.transitionToFailed(
                            ErrorCode.PRECONDITION_FAILED,
                            "Start preconditions failed"
                    )
                    return
                }
            }

            val state =
                    manager.sessionUseCase.requestSession(startParams)
            manager.handleEvent(state)
        } catch (e: Exception) {
            Verbose.debugE("Failed to start session through gateway: ${ErrorFormatter.format(e)}")
            // This catch receives exceptions from the config read, the session request and
            // handleEvent alike.
            manager.handleStartError(e)
        }
    }
}
