/*
 * Mutable holder for a single boolean that starts false.
 */
package app.session;

public final class BooleanFlag {
    public boolean value = false;
}
