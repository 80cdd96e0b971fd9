package app.session

/** Why a session stops. A crash outranks a cancel, a cancel a manual stop, a manual stop a background one. */
enum class StopReason { MANUAL, BACKGROUND, CANCELLED, CRASH, UNKNOWN }
