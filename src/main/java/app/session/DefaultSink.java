/*
 * One shared SessionEvent object, reached through the static instance field.
 */
package app.session;

public final class DefaultSink extends SessionEvent {
    public static final DefaultSink instance = new DefaultSink();
}
