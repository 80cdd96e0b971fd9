/*
 * Abstract Box with a mutable integer flags field, built from a NamedTimer.
 */
package app.session;

public abstract class FullBox2 extends Box {
    public int flags;

    public FullBox2(NamedTimer namedTimer) {
        super(namedTimer);
    }
}
