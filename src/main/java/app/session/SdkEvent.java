package app.session;

/**
 * Marker interface
 */
public interface SdkEvent {
}
