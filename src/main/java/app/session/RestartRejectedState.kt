package app.session

/** A start for the session being stopped is refused rather than queued. */
class RestartRejectedState : BaseState() {
    override fun toString() = "RestartRejected"
}
