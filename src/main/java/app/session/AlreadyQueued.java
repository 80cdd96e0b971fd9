/*
 * Stateless BaseState singleton, shared through INSTANCE, whose toString prints AlreadyQueued.
 */
package app.session;

public final class AlreadyQueued extends BaseState {
    public static final AlreadyQueued INSTANCE = new AlreadyQueued();

    @Override
    public String toString() {
        return "AlreadyQueued";
    }
}
