/*
 * Carries out one stop plan for a session and reports the outcome through the optional listener.
 * stop first derives crash, session-id and manual flags from the plan for logging, then branches
 * on the plan type. StopService cleans up and asks the service handler to stop with the crash log
 * and skip-upload flag. CancelledStopPlan cleans up, cancels the session and reports true.
 * DiscardStopPlan only reports false. Any exception is logged and reported as false for the
 * derived session id.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

/**
 * Stops a session according to the given stop plan.
 *
 * @param stopContext Centralized context for all dependencies
 * @param stopPlan The plan returned by SessionLifecycleManager
 * @param callback Callback for session status (Success/Error)
 */
internal class StopSessionCoroutine(
    private val stopContext: SessionStopper,
    private val stopPlan: SessionCommand,
    private val callback: ThreadSafeSessionListener?
) {

    suspend fun stop() {
        val stopCoordinator = stopContext.stopCoordinator
        val context = stopContext.context
        val plan = stopPlan
        val callback = callback

        // A session counts as crashed only for a StopService plan whose crashLog is non-empty.
        val isCrashed = when (plan) {
            is StopService -> plan.crashLog.isNotEmpty()
            else -> false
        }

        // Computed before the try block so the catch block can report the failure against the
        // plan's own session.
        val sessionId = when (plan) {
            is StopService -> plan.sessionContext.localSessionId
            is CancelledStopPlan -> plan.localSessionId
            is DiscardStopPlan -> plan.localSessionId
            else -> ""
        }
        val isManual = when (plan) {
            is StopService -> plan.isManual
            else -> false
        }
        Verbose.debugI(
            "[COORDINATOR_STOP] Stopping=true IsManual=$isManual IsCrashed=$isCrashed",
            Verbose.LogTag.SESSION
        )
        // Perform the stop operation and gracefully handle any errors
        try {
            when (plan) {
                is StopService -> {
                    // Cleanup runs before the service is stopped, and the plan's manual flag is
                    // passed through.
                    stopCoordinator.cleanupSession(plan.isManual)
                    Verbose.debugI(
                        "[COORDINATOR_STOPPING_SERVICE] TriggeringUpload=true",
                        Verbose.LogTag.SESSION
                    )

                    // In this branch the listener is handed to the service handler instead of
                    // being notified here, unlike the other two branches.
                    stopCoordinator.serviceHandler.stopService(
                        plan.sessionContext,
                        plan.crashLog,
                        plan.skipUpload,
                        callback
                    )

                    Verbose.debugI(
                        "[COORDINATOR_SERVICE_STOPPED] UploadTriggered=true",
                        Verbose.LogTag.SESSION
                    )
                    Verbose.debugI(
                        "[COORDINATOR_STOP_COMPLETE] Stopped=true UploadTriggered=true",
                        Verbose.LogTag.SESSION
                    )
                }

                is CancelledStopPlan -> {
                    // A cancelled stop always cleans up as non-manual and reports success, without
                    // triggering an upload.
                    stopCoordinator.cleanupSession(false)
                    stopCoordinator.cancelSession(plan.localSessionId)
                    callback?.notifyStatus(plan.localSessionId, true)

                    Verbose.debugI(
                        "[COORDINATOR_STOP_COMPLETE] Stopped=true UploadTriggered=false",
                        Verbose.LogTag.SESSION
                    )
                }

                is DiscardStopPlan -> {
                    callback?.notifyStatus(plan.localSessionId, false)
                    Verbose.debugI(
                        "[COORDINATOR_STOP_COMPLETE] Stopped=true UploadTriggered=false",
                        Verbose.LogTag.SESSION
                    )
                }
            }
        } catch (e: Exception) {
            Verbose.debugE("Failed to stop session and trigger upload: ${e.message}")
            Verbose.e(
                "[COORDINATOR_STOP_ERROR] Error=${e.javaClass.simpleName} Message=${e.message} Stack=${e.stackTraceToString()}",
                Verbose.LogTag.SESSION
            )
            e.printStackTrace()
            callback?.notifyStatus(sessionId, false)
        }
    }
}
