/*
 * Stateless singleton state whose text form is AlreadyRunning; code shares INSTANCE.
 */
package app.session;

public final class AlreadyRunningState extends BaseState {
    public static final AlreadyRunningState INSTANCE = new AlreadyRunningState();

    @Override
    public final String toString() {
        return "AlreadyRunning";
    }
}
