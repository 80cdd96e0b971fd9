package app.session

/**
 * Collector that links the coordinator to the StateFlow<SessionState> event stream.
 */
class SessionStateCollector(
    private val coordinator: SessionManager3
) {
    /**
     * StateFlow collection never completes, so this suspends until the calling coroutine is
     * cancelled.
     */
    suspend fun startCollecting() {
        // Observes the lifecycle manager's state flow
        coordinator.lifecycleManager.stateFlow.collect { state ->
        }
    }
}
