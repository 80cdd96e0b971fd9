/*
 * Abstract base that passes null to its parent's constructor.
 */
package app.session;

public abstract class SessionStateBase extends Box {
    protected SessionStateBase() {
        super(null);
    }
}
