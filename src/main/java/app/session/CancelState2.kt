package app.session

/** Where the cancel of one session stands. */
enum class CancelState2 { IDLE, CANCELLING, CANCELLED, FAILED }
