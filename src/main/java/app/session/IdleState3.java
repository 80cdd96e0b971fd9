package app.session;

/**
 * Session event without data.
 */
public final class IdleState3 extends SessionEvent2 {
    /**
     * Single shared instance, since this event carries no data.
     */
    public static final IdleState3 instance = new IdleState3();
}
