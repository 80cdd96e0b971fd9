package app.session

import com.uxcam.screenaction.log.Verbose

/** Told of each verification's outcome; it writes the outcome to the SDK's log. */
class SessionTracker {
    fun onSessionVerified(appKey: String, settings: VerifiedSettings, result: Success2) {
        Verbose.i(
            "[VERIFY_RESULT] AppKey=${appKey.take(8)} SessionId=${settings.sessionId} Offline=${result.metadata.offlineSession}",
            Verbose.LogTag.VERIFY
        )
    }

    fun onVerificationFailed(appKey: String, reason: String, failure: FailureResult) {
        Verbose.e("[VERIFY_RESULT] AppKey=${appKey.take(8)} Failed=$reason Message=${failure.message}", Verbose.LogTag.VERIFY)
    }
}
