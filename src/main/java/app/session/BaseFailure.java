/*
 * Abstract base for failure types that builds its FullBox parent with null.
 */
package app.session;

public abstract class BaseFailure extends FullBox {
    protected BaseFailure() {
        super(null);
    }
}
