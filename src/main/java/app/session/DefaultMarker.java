/*
 * Marker subtype that adds no state, exposed as one shared INSTANCE.
 */
package app.session;

public final class DefaultMarker extends MarkerBase {
    public static final DefaultMarker INSTANCE = new DefaultMarker();
}
