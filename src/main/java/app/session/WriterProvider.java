package app.session;

/**
 * Hands out the debug log writer of the active session; null while no session logs.
 */
public interface WriterProvider {
    DebugLogWriter getWriter();
}
