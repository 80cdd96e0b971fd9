package app.session

/** What preparing a start request gave: a final result, or a registered session ready to verify. */
sealed class PreparationResult {
    class Complete(val result: VerificationOutcome) : PreparationResult()

    class Ready(
        val request: SessionEvent2,
        val trigger: String,
        val appKey: String,
        val verificationContext: VerificationContext?,
        val localSessionId: String,
        val queued: Boolean
    ) : PreparationResult()
}
