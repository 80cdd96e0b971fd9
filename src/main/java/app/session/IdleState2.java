package app.session;

/**
 * Stateless event. Use the shared INSTANCE.
 */
public final class IdleState2 extends SessionEvent2 {
    public static final IdleState2 INSTANCE = new IdleState2();
}
