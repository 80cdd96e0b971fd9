package app.session

/**
 * Why a session failed. The order is read by LifecycleManager: INVALID_APP_KEY, APP_KEY_KILLED and
 * PRECONDITION_FAILED (ordinals 1, 2 and 5) allow no automatic restart.
 */
enum class ErrorCode {
    VERIFICATION_FAILED,
    INVALID_APP_KEY,
    APP_KEY_KILLED,
    NETWORK_ERROR,
    SERVER_ERROR,
    PRECONDITION_FAILED,
    UNAUTHORIZED,
    RATE_LIMITED,
    INVALID_RESPONSE,
    INTERNAL_ERROR,
    UNKNOWN
}
