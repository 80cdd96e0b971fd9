/*
 * Moves the owning use case's lifecycle to failed with INTERNAL_ERROR when a session start fails
 * before activation.
 */
package app.session

class SessionFailureTask(
    private val owner: SessionManager1,
) {
    suspend fun run() {
        owner.lifecycleManager.transitionToFailed(
            ErrorCode.INTERNAL_ERROR,
            "Session start failed before activation"
        )
    }
}
