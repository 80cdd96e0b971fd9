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
