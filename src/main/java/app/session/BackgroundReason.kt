package app.session

/**
 * Why a session is cancelled, as the backend's cancel call receives it (reasonForCancellation) and
 * as the legacy cancel file names it (cancel_session-<code>).
 */
enum class BackgroundReason(@JvmField val code: Int) {
    UNKNOWN(0),
    API_CALL(1),
    DATA_FILTER(2),
    TECH_FAULT(3),
    ALREADY_IN_BACKGROUND(4),
}
