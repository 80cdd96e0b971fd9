package app.session

/** Why a start request failed. */
enum class FailureReason {
    INVALID_CONFIGURATION,
    USER_OPTED_OUT,
    NETWORK_ERROR,
    PRECONDITION_FAILED,
    VERIFICATION_FAILED,
    UNKNOWN
}
