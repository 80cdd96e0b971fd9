package app.session

internal class NotPendingCheck(
    var value: Any?,
) {
    fun check(): Boolean {
        // Throws ClassCastException unless value is a SessionState2. Any state other than
        // StoppingSession counts as not pending.
        val state: app.session.SessionState2 = value as app.session.SessionState2
        return state !is StoppingSession
    }
}
