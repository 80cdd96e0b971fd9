/*
 * Mutable holder for a single zoom factor, starting at 0.
 */
package app.session;

public final class ZoomState {
    public float zoom;
}
