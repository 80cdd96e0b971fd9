/*
 * SessionAction subtype with no state of its own, shared as INSTANCE; its text form is NotRunning.
 */
package app.session;

public final class NotRunningState extends SessionAction {
    public static final NotRunningState INSTANCE = new NotRunningState();

    @Override
    public final String toString() {
        return "NotRunning";
    }
}
