/*
 * Stateless singleton state whose text form is Proceeding; code shares INSTANCE.
 */
package app.session;

public final class ProceedingState extends BaseState {
    public static final ProceedingState INSTANCE = new ProceedingState();

    @Override
    public final String toString() {
        return "Proceeding";
    }
}
