/*
 * Abstract Box subclass whose constructor passes null to Box.
 */
package app.session;

public abstract class BaseByteBufferHandler extends Box {
    protected BaseByteBufferHandler() {
        super(null);
    }
}
