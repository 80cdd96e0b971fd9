/*
 * Registers the request as a pending session on the owner's state, which is cast to
 * SessionManager1.
 */
package app.session

class ConfigFetchJob(
    private val owner: SessionManager3,
    private val request: SessionContext
) {
    suspend fun run() {
        (owner.state as SessionManager1).registerPendingSession(request)
    }
}
