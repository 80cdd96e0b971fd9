/*
 * Composite block whose only setup passes an 'mdia' named timer to its superclass.
 */
package app.session;

/**
 * Media box ('mdia').
 */
public final class MediaBox extends CompositeBlock {
    public MediaBox() {
        super(new NamedTimer("mdia"));
    }
}
