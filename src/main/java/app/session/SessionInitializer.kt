/*
 * Drives a session through two ordered setup phases, each gated by the LifecycleManager. The
 * context phase runs only while the state is InitializingState for the same local id with phase
 * CONTEXT, and it reports back through contextPhaseCompleted. The activity phase accepts
 * InitializingState with phase ACTIVITY, or ServiceStarting, for that id. Both phases call
 * shouldProceed2 again after slow steps so a cancelled session stops early; guard failures just
 * return, while exceptions are logged and rethrown. The activity phase obtains a service-start
 * lease, starts the service unless already running, and acknowledges the lease, undoing its own
 * start if that fails.
 */
package app.session

import android.app.Activity
import android.app.Application
import app.core.AppContext
import app.orientation.Keys
import app.screenaction.module.ScreenActionModule
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles session initialization in two distinct phases:
 * - CONTEXT phase: debug log, "startUXCam" event, context start tasks
 * - ACTIVITY phase: activity start tasks, service start
 */
class SessionInitializer(
    context: Application,
    private val activityStartTasks: LifecycleRegistrar,
    private val serviceHandler: Keys,
    private val lifecycleManager: LifecycleManager
) {

    /**
     * Complete the CONTEXT phase of session initialization:
     * - Initialize the recorder with sessionContext
     * - Create debug log
     * - Log the "startUXCam" event
     * - Run the context start tasks
     */
    suspend fun runContextPhase(sessionContext: SessionContext) {
        // A null backend id is shown with the offline label, both in the logs and in the
        // startUXCam event payload.
        val backendIdLabel = sessionContext.backendSessionId ?: "N/A (offline)"
        val localSessionId = sessionContext.localSessionId

        // Checked first, so a session cancelled before this phase does no work at all.
        if (!lifecycleManager.shouldProceed2(localSessionId)) {
            Verbose.debugD("[SESSION_INIT_CONTEXT] Session $localSessionId was cancelled, skipping context phase")
            return
        }

        val state = lifecycleManager.stateFlow.value
        // The phase must match exactly, so a call for another local id, or one made after the
        // state has moved past CONTEXT, returns without running anything.
        val phaseAllowed = if (state is InitializingState && state.sessionContext.localSessionId == localSessionId && state.phase == Phase.CONTEXT) {
            true
        } else {
            false
        }

        if (!phaseAllowed) {
            Verbose.debugD("[SESSION_INIT_CONTEXT] Context phase not allowed for session: $localSessionId")
            return
        }

        try {
            Verbose.debugD("[SESSION_INIT_CONTEXT] Starting context phase: local=$localSessionId backend=$backendIdLabel offline=${sessionContext.backendMissing}")

            // Failures while setting up the debug log are caught and only logged, so the event,
            // the tasks and the phase completion below still run.
            try {
                // Reuses the shared ServiceLocator or creates and stores one, then makes sure the
                // recording controller is initialized before the debug log is built.
                val locator = ServiceLocator.instance ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance()).also { ServiceLocator.instance = it }
                locator.recordingController.ensureInitialized()

                // Resolved the same way as above, which normally returns the instance already
                // stored there.
                val dependencies = ServiceLocator.instance ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance()).also { ServiceLocator.instance = it }
                Analytics.debugLog = dependencies.createDebugLog()

                Verbose.debugD("[SESSION_INIT_CONTEXT] Debug log initialized for session: $localSessionId")
            } catch (e: Exception) {
                Verbose.debugE("[SESSION_INIT_CONTEXT] Failed to initialize debug log: ${e.message}")
            }

            Keys.refresh()
            // The event name is built by putting startUXCam into the bracket template, giving "[
            // startUXCam ]".
            Analytics.logEvent(
                "[ #event# ]".replace("#event#", "startUXCam"),
                hashMapOf(
                    "phase" to "context",
                    "localSessionId" to localSessionId,
                    "backendSessionId" to backendIdLabel,
                    "isOfflineSession" to sessionContext.backendMissing.toString()
                )
            )

            (activityStartTasks as LifecycleRegistrar).runContextTasks()
            // The context tasks and the handler's context preparation can take time, so
            // cancellation is checked again before the phase is reported complete.
            serviceHandler.prepareContext()

            if (!lifecycleManager.shouldProceed2(localSessionId)) {
                Verbose.debugD("[SESSION_INIT_CONTEXT] Session $localSessionId was cancelled during context init, aborting")
                return
            }

            // Only a true result advances the lifecycle; false means the manager refused the
            // transition, and the phase ends without an error.
            val completed = lifecycleManager.contextPhaseCompleted(sessionContext)
            if (!completed) {
                Verbose.debugW("[SESSION_INIT_CONTEXT] Lifecycle rejected context completion for session: $localSessionId")
                return
            }

            Verbose.debugD("[SESSION_INIT_CONTEXT] Context phase completed for session: $localSessionId")
        } catch (e: Exception) {
            Verbose.debugE("[SESSION_INIT_CONTEXT] Failed to complete context phase for session: $localSessionId: ${e.message}")
            // Rethrown after logging so the caller sees the failure; the guard returns above are
            // not treated as errors.
            throw e
        }
    }

    /**
     * Complete the ACTIVITY phase of session initialization:
     * - Hand the activity to the start tasks and the service handler
     * - Acquire a service-start lease and start the service
     */
    suspend fun runActivityPhase(sessionContext: SessionContext, activity: Activity) {
        val localSessionId = sessionContext.localSessionId

        if (!lifecycleManager.shouldProceed2(localSessionId)) {
            Verbose.debugD("[SESSION_INIT_ACTIVITY] Session $localSessionId was cancelled, skipping activity phase")
            return
        }

        val state = lifecycleManager.stateFlow.value
        // Besides the ACTIVITY phase, a ServiceStarting state for the same id is also accepted;
        // any other state or id returns without work.
        val phaseAllowed = when (state) {
            is InitializingState -> state.sessionContext.localSessionId == localSessionId && state.phase == Phase.ACTIVITY
            is ServiceStarting -> state.sessionContext.localSessionId == localSessionId
            else -> false
        }

        if (!phaseAllowed) {
            Verbose.debugD("[SESSION_INIT_ACTIVITY] Activity phase not allowed for session: $localSessionId")
            return
        }

        try {
            Verbose.debugD(
                "[ACTIVITY_PHASE] activity=${activity.javaClass.simpleName} " +
                        "thread=${Thread.currentThread().name}"
            )

            (activityStartTasks as LifecycleRegistrar).handleActivityAvailable(activity)
            // The activity is handed to the start tasks first and then to the service handler,
            // before any service start is requested.
            serviceHandler.attachActivity(activity)

            if (!lifecycleManager.shouldProceed2(localSessionId)) {
                Verbose.debugD("[SESSION_INIT_ACTIVITY] Session $localSessionId was cancelled before service start, aborting")
                return
            }

            // Only LeaseGranted continues; any other result is read as Rejected for its reason,
            // and the phase returns.
            val leaseResult = lifecycleManager.requestServiceStart(sessionContext)

            val lease = when (leaseResult) {
                is LeaseGranted -> leaseResult.lease
                else -> {
                    Verbose.debugW("[SESSION_INIT_ACTIVITY] Session $localSessionId cannot enter service-starting state, aborting: ${(leaseResult as Rejected).reason}")
                    return
                }
            }
            // A granted lease that carries a different local id is not used.
            if (lease.localSessionId != localSessionId) {
                Verbose.debugW("[SESSION_INIT_ACTIVITY] Session $localSessionId cannot enter service-starting state, aborting")
                return
            }

            if (!lifecycleManager.shouldProceed2(localSessionId)) {
                Verbose.debugD("[SESSION_INIT_ACTIVITY] Session $localSessionId was cancelled before service bootstrap, aborting")
                return
            }

            // Lease staleness is checked right before the service is configured, since the
            // lifecycle may have moved on while the steps above ran.
            if (!lifecycleManager.isLeaseActive(lease)) {
                Verbose.debugD("[SESSION_INIT_ACTIVITY] Session $localSessionId lease became stale before service bootstrap, aborting")
                return
            }

            var startedServiceHere = false
            // If the lifecycle is already RunningState, the service is not configured again, and
            // startedServiceHere stays false so a later rollback leaves that service alone.
            if (lifecycleManager.stateFlow.value !is RunningState) {
                Verbose.debugD("[SESSION_INIT_ACTIVITY] Starting service with context: $localSessionId")
                // Runs on the IO dispatcher with an empty frame filter, rollback false and no
                // ready callback.
                withContext(Dispatchers.IO) {
                    serviceHandler.configureService(
                        sessionContext = sessionContext,
                        customFrameFilter = "",
                        rollback = false,
                        onServiceReady = null
                    )
                }
                startedServiceHere = true
            }

            // The acknowledgement is sent even when no service was started here, so an already
            // running session still has its lease confirmed.
            val acked = lifecycleManager.ackServiceStarted(lease)
            if (!acked) {
                Verbose.debugW("[SESSION_INIT_ACTIVITY] Session $localSessionId service-start ack failed for lease=$lease")
                // Undo the service start made above when the lease could not be acknowledged
                if (startedServiceHere) {
                    // The rollback reuses configureService with rollback true; any failure is
                    // caught and only logged, and the phase still ends by returning.
                    runCatching {
                        serviceHandler.configureService(
                            sessionContext = sessionContext,
                            customFrameFilter = "",
                            rollback = true,
                            onServiceReady = null
                        )
                    }.exceptionOrNull()?.let { error ->
                        Verbose.debugE("[SESSION_INIT_ACTIVITY] Failed to rollback service start after stale lease for $localSessionId: ${error.message}")
                    }
                }
                return
            }

            Verbose.debugD("Activity phase completed for session: $localSessionId")
        } catch (e: Exception) {
            Verbose.debugE("Failed to complete activity phase: ${e.message}")
            // As in the context phase, any exception is logged and then rethrown to the caller.
            throw e
        }
    }
}
