/*
 * Holds a process-wide volatile enabled flag, false by default, and a singleton instance.
 */
package app.session;

public final class SdkState {
    public static volatile boolean enabled = false;
    public static final SdkState instance = new SdkState();
}
