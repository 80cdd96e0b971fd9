/*
 * Installs a session context on the given handler. For offline sessions that lack a backend ID, it
 * then registers the session folder with the upload manager under the local ID. Finally it flushes
 * the handler's state.
 */
package app.session

import app.orientation.Keys
import com.uxcam.screenaction.log.Verbose

internal class ServiceStartJob(private val contextHandler: Keys, private val context: SessionContext) {

    fun run() {
        val startMsg = "[SERVICE_START] Starting with context: local=${context.localSessionId}, backend=${context.backendSessionId}"
        Verbose.debugD(startMsg, Verbose.LogTag.SCREEN_RECORDING)

        // The context is assigned before the offline registration and the flush, so both run with
        // this context already in place.
        contextHandler.sessionContext = context

        // Track state in orchestrator
        if (context.backendMissing) {
            // Offline session - track state with local ID
            UploadManager.getInstance().createSessionAsync(context.sessionFolder, context.localSessionId)
            Verbose.debugD("[SERVICE_START_CONTEXT] Created offline session state in orchestrator: ${context.localSessionId}", Verbose.LogTag.SCREEN_RECORDING)
        } else {
            // Online session - backend ID will be saved on completion
            Verbose.debugD("[SERVICE_START_CONTEXT] Online session - backend ID will be saved on completion: ${context.backendSessionId}", Verbose.LogTag.SCREEN_RECORDING)
        }

        contextHandler.flushState()
    }
}
