package app.session

/** A verified session being initialised, in the given phase. */
class InitializingState(@JvmField val sessionContext: SessionContext, @JvmField val phase: Phase) : Locator() {
    override fun equals(other: Any?) =
        other is InitializingState && other.sessionContext == sessionContext && other.phase == phase

    override fun hashCode() = sessionContext.hashCode() * 31 + phase.hashCode()

    override fun toString() = "Initializing(session=${sessionContext.localSessionId}, phase=$phase)"
}
