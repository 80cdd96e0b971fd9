package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.NetworkUtils

/**
 * Handles re-verification of pending backend sessions.
 *
 * Recreates the verification request and returns the session ID issued by the backend.
 */
internal class SessionReverifier(
    private val context: Context,
    private val verificationService: SettingsRepository,
    private val contextBuilder: SessionDataProvider
) {
    /**
     * Re-verifies a pending backend session.
     *
     * @param appKey App key for verification
     * @param session The session record to be re-verified
     * @return New real session ID if verification succeeds, null otherwise
     */
    suspend fun reverify(appKey: String, session: SessionRecord2): String? {
        // Every failure path returns null, including exceptions. A cancellation of the calling
        // coroutine is caught here as well.
        return try {
            // No request is made when no network, local transports included, is available.
            if (!NetworkUtils.isNetworkAvailable(context, true)) {
                Verbose.debugW("Network not available for session ${session.localSessionId}")
                return null
            }

            // Create verification request info
            val request = SessionInfo(session.backendSessionId)
            // The payload is built only from the stored session's sessionId.
            val verificationContext = contextBuilder.createSessionPayload(request)

            // Perform the verification request
            val verifier = SessionVerifier2(
                context = verificationContext,
                appKey = appKey,
                verificationService = verificationService
            )
            // The verifier runs on Dispatchers.Default, whatever the caller's dispatcher is.
            val result = withContext(Dispatchers.Default) { verifier.run() }

            // Success2 and FailureResult are the only outcomes handled.
            when (result) {
                is Success2 -> {
                    // Verification succeeded - extract the real session ID
                    val newSessionId = result.verifiedSettings.sessionId
                    Verbose.debugD("Re-verification succeeded for session ${session.localSessionId}, backend ID: $newSessionId")
                    // The returned ID is the one from the verified settings, not
                    // session.sessionId.
                    newSessionId
                }
                is FailureResult -> {
                    Verbose.debugW("Re-verification failed for session ${session.localSessionId}: ${result.message}")
                    null
                }
                else -> null
            }
        } catch (e: Exception) {
            Verbose.debugE("$e: Verification request failed for session ${session.localSessionId}")
            null
        }
    }
}
