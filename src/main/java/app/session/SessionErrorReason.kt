package app.session

/** Why a session records offline: the backend could not be reached when it started. */
enum class SessionErrorReason { NETWORK_ERROR }
