/*
 * Holds one process-wide mutable boolean switch, which stays false until some code assigns it.
 */
package app.session;

public abstract class Flags {

    public static boolean enabled = false;

}
