/*
 * Sends a VerificationFailed event with the app key, the session id, and the failure's message and
 * retryable flag.
 */
package app.session

class SettingsSaveJob(
    private val service: EventChannelHolder,
    private val appKey: String,
    private val sessionId: String,
    private val config: FailureResult
) {
    suspend fun run() {
        service.channel.send(VerificationFailed(appKey, sessionId, config.message, config.retryable))
    }
}
