/*
 * Asks the stopper to stop the session, passing the configured skipUpload value. When requestStop
 * returns true, the repository's stopRequested flag is cleared. Any exception is logged and not
 * rethrown.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

internal class StopSessionOnBackgroundCoroutine(
    private val session: SessionStopper,
    private val sessionSettings: StopSession,
    private val sessionHolder: LifecycleHandler
) {
    suspend fun invoke() {
        try {
            if (session.requestStop(false, "", sessionSettings.skipUpload, null)) {
                (sessionHolder.sessionRepository as SessionDataStore).stopRequested = false
            }
        } catch (e: Exception) {
            Verbose.debugE("Error stopping session on background: ${e.message}")
        }
    }
}
