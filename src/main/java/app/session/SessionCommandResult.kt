package app.session

/** What the lifecycle did with an event: the state after it, the actions to run, and the epoch. */
class SessionCommandResult(@JvmField val state: Locator, @JvmField val events: List<SessionEvent>, @JvmField val epoch: Long)
