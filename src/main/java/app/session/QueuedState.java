package app.session;

/**
 * State when a command is queued for processing
 */
public final class QueuedState extends BaseState {
    /**
     * Shared instance. Compare against it rather than creating new ones.
     */
    public static final QueuedState instance = new QueuedState();

    /**
     * @return String representation of the state
     */
    public final String toString() {
        return "Queued";
    }
}
