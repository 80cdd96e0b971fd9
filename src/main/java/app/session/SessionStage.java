package app.session;

/** Which verify a request is: a new session's, or a re-verify of a session recorded offline. */
public enum SessionStage {
    NEW,
    REVERIFY
}
