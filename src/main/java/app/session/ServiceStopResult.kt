package app.session

/** A stop of a session that had not reached its service: its id, and its context when it had one. */
class ServiceStopResult(@JvmField val localSessionId: String, @JvmField val context: SessionContext?) : SessionAction() {
    override fun toString() = "ServiceStop(session=$localSessionId)"
}
