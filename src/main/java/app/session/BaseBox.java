/*
 * Abstract Box subtype whose constructor passes null to the Box constructor.
 */
package app.session;

public abstract class BaseBox extends Box {
    protected BaseBox() {
        super(null);
    }
}
