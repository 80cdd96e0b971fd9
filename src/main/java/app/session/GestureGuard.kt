package app.session

import com.uxcam.screenaction.log.Verbose

internal object GestureGuard {

    /**
     * Two-condition gate.
     *
     * 1. **SDK active** — the repository's [SessionDataStore.sdkActive] flag is set.
     * 2. **Session running** — the [LifecycleManager] state is [RunningState].
     *
     * Returns `false` ⇒ drop the tap with a debug-level log line.
     */
    internal fun isGestureAllowed(actionRepository: SessionDataStore?): Boolean {
        // A missing repository blocks every gesture instead of throwing.
        if (actionRepository == null) {
            Verbose.debugD("Gesture blocked: session repository unavailable")
            return false
        }
        val sdkActive = actionRepository.sdkActive.get()
        val instance = LifecycleManager.instance
        // With no LifecycleManager instance, the session counts as not running.
        val sessionActive = instance != null &&
                instance.stateFlow.value is RunningState
        // Both conditions must hold; failing either one blocks the gesture.
        if (!sdkActive || !sessionActive) {
            Verbose.debugD(
                "Gesture blocked on gatekeeper: sdkActive=$sdkActive isRunning=$sessionActive"
            )
            return false
        }
        return true
    }
}
