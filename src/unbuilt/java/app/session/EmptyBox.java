/*
 * Exposes one shared EmptyBox instance of BaseVariant that has no state of its own.
 */
package app.session;

public final class EmptyBox extends BaseVariant {
    public static final EmptyBox instance = new EmptyBox();
}
