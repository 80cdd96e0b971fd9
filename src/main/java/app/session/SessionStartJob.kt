/*
 * Starts a session in stages: it marks verification done and sets the SDK active, runs the context
 * phase, resolves the activity on the main thread, then notifies listeners. Before and after the
 * context phase it checks whether the session may still proceed. Any exception goes to a failure
 * path that marks the session failed.
 */
package app.session

import android.app.Activity
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SessionStartJob(private val coordinator: SessionManager3, private val context: SessionContext, private val activity: Activity?) {

    suspend fun run() {
        try {
            coordinator.lifecycleManager.verificationCompleted(context)
            coordinator.sessionRepository.sdkActive.set(true)

            // A false result ends the start quietly and leaves sdkActive set.
            if (!coordinator.lifecycleManager.shouldProceed2(context.localSessionId)) {
                Verbose.debugD("[SESSION_START] Session ${context.localSessionId} was cancelled before context phase")
                return
            }

            coordinator.sessionInitializer.runContextPhase(context)

            if (!coordinator.lifecycleManager.shouldProceed2(context.localSessionId)) {
                Verbose.debugD("[SESSION_START] Session ${context.localSessionId} was cancelled after context phase")
                return
            }

            // The activity resolver fills in these flags on the main dispatcher, and together they
            // tell whether the activity phase finished.
            val activityResolved = Ref.BooleanRef()
            val activityStateReady = Ref.BooleanRef()
            withContext(Dispatchers.Main) {
                ActivityResolverCoroutine(coordinator, activity, activityResolved, activityStateReady, context).run()
            }

            // A resolved activity that is not ready means the start was interrupted during the
            // activity phase.
            if (activityResolved.element && !activityStateReady.element) {
                Verbose.debugW("[SESSION_START] Activity phase did not reach running for ${context.localSessionId}; likely superseded by stop/cancel")

                val activeSessionId = coordinator.lifecycleManager.stateFlow.value.key
                // sdkActive is cleared only when no session is active or this one still is. A
                // different active ID means a newer session owns the flag.
                if (activeSessionId.isNullOrEmpty() || activeSessionId == context.localSessionId) {
                    coordinator.sessionRepository.sdkActive.set(false)
                } else {
                    Verbose.debugD("[SESSION_START] Preserving sdkActive because session ${context.localSessionId} was superseded by $activeSessionId")
                }
                return
            }

            coordinator.sessionRepository.stopRequested = false

            // Each listener is called in its own try, so one failing listener does not stop the
            // rest.
            coordinator.sessionRepository.listeners.forEach { listener ->
                try {
                    listener.onVerified()
                } catch (e: Exception) {
                    Verbose.debugW(ErrorFormatter.format(e, StringBuilder("Failed to notify verification listener: ")))
                }
            }

        } catch (e: Exception) {
            handleStartFailure(e)
        }
    }

    private suspend fun handleStartFailure(e: Exception) {
        Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Failed to initialize session: ")))
        coordinator.lifecycleManager.transitionToFailed(ErrorCode.INTERNAL_ERROR, e.message)

        coordinator.state.asyncScope.launch {
            LifecycleTask(SessionFailureTask(coordinator.state)::run, "mark start failed").run()
        }

        coordinator.notifyVerificationListeners(e.message)
    }
}
