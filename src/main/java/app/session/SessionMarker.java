package app.session;

/** Type of the session's timeline store (EventBuffer) where callers hold it without its members. */
public interface SessionMarker {
}
