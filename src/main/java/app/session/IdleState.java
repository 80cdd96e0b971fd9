/*
 * Stateless singleton Locator state whose text form is Idle.
 */
package app.session;

public final class IdleState extends Locator {
    public static final IdleState INSTANCE = new IdleState();

    @Override
    public final String toString() {
        return "Idle";
    }
}
