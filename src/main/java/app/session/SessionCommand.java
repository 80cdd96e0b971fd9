/*
 * Abstract base for session commands, holding no state; StopService extends it.
 */
package app.session;

public abstract class SessionCommand {
    public SessionCommand() {
    }
}
