package app.session

/**
 * Moves the owner's state to failed with INTERNAL_ERROR when a start aborts before activation.
 */
class SessionFailureTask(
    private val owner: StateInitializer,
) {
    suspend fun run() {
        owner.lifecycleManager.transitionToFailed(
            errorCode = ErrorCode.INTERNAL_ERROR,
            errorMessage = "Session start failed before activation"
        )
    }
}
