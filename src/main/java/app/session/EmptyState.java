/*
 * SessionTrigger subtype that adds no state, exposed as one shared INSTANCE.
 */
package app.session;

public final class EmptyState extends SessionTrigger {
    public static final EmptyState INSTANCE = new EmptyState();
}
