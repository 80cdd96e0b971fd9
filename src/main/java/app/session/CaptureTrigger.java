/*
 * Lists five capture trigger kinds; no data or behavior is attached.
 */
package app.session;

public enum CaptureTrigger {
    ACTIVITY_MANUAL,

    ACTIVITY_AUTO,

    FRAGMENT_MANUAL,

    FRAGMENT_AUTO,

    MANUAL
}
