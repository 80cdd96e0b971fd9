/*
 * Abstract FullBox base whose constructor always passes null to the superclass.
 */
package app.session;

public abstract class BaseNoParent extends FullBox {
    protected BaseNoParent() {
        super(null);
    }
}
