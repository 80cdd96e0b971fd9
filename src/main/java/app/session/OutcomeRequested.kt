package app.session

/** Asks that the session with this local id end with the given outcome code. */
class OutcomeRequested(@JvmField val localSessionId: String, @JvmField val code: Int) : SessionEvent()
