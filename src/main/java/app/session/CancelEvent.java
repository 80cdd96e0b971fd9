package app.session;

/** What the cancel gateway publishes while it cancels a session (CancelEventEmitter). */
public abstract class CancelEvent {
}
