package app.session

/** Why a start request ended without starting a session. */
enum class SkipReason {
    SESSION_ALREADY_ACTIVE,
    SESSION_START_REJECTED,
    MANUALLY_STOPPED,
    MULTI_SESSION_DISABLED,
    APP_KEY_KILLED,
    APP_IN_BACKGROUND
}

/** Why a start request failed. */
enum class FailureReason {
    INVALID_CONFIGURATION,
    USER_OPTED_OUT,
    NETWORK_ERROR,
    PRECONDITION_FAILED,
    VERIFICATION_FAILED,
    UNKNOWN
}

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
