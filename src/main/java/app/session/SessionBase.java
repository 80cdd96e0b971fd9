/*
 * An empty abstract base type with only a no-argument constructor and no state.
 */
package app.session;

public abstract class SessionBase {
    public SessionBase() {
    }
}
