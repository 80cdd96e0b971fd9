package app.session

/** Commands that configure the lifecycle (the short break). */
abstract class SessionConfigCommand : SessionEvent()

/** Commands that reset lifecycle bookkeeping. */
abstract class MarkerBase : SessionEvent()

/** The app moving between foreground and background. */
abstract class AppStateEvent : SessionEvent()

class AppMovedToForegroundEvent(@JvmField val nowMs: Long) : AppStateEvent() {
    override fun toString() = "AppMovedToForeground(nowMs=$nowMs)"
}

/** Asks that the session with this local id end with the given outcome code. */
class OutcomeRequested(@JvmField val localSessionId: String, @JvmField val code: Int) : SessionEvent()

/**
 * Sent once an activity's window and fragment callbacks are in place. The lifecycle's own phases
 * drive the start, so it changes no state.
 */
object StartSessionCommand : SessionEvent()

/** Ends a pause taken for another app. */
object ClearAnotherAppPause : SessionEvent()

/** What the lifecycle did with an event: the state after it, the actions to run, and the epoch. */
class SessionCommandResult(@JvmField val state: Locator, @JvmField val events: List<SessionEvent>, @JvmField val epoch: Long)

/** A start for the session being stopped is refused rather than queued. */
class RestartRejectedState : BaseState() {
    override fun toString() = "RestartRejected"
}

/** A stop of a session that had not reached its service: its id, and its context when it had one. */
class ServiceStopResult(@JvmField val localSessionId: String, @JvmField val context: SessionContext?) : SessionAction() {
    override fun toString() = "ServiceStop(session=$localSessionId)"
}
