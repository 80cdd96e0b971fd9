package app.session

/**
 * Sent once an activity's window and fragment callbacks are in place. The lifecycle's own phases
 * drive the start, so it changes no state.
 */
object StartSessionCommand : SessionEvent()
