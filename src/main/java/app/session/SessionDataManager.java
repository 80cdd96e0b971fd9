package app.session;

/**
 * Held by ScreenVideoController, which reads its session ids from the SessionContext it is started
 * with; nothing is called on it.
 */
public final class SessionDataManager {
}
