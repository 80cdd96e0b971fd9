/*
 * Stateless singleton state whose text form is AlreadyStarting; code shares INSTANCE.
 */
package app.session;

public final class AlreadyStartingState extends BaseState {
    public static final AlreadyStartingState INSTANCE = new AlreadyStartingState();

    @Override
    public final String toString() {
        return "AlreadyStarting";
    }
}
