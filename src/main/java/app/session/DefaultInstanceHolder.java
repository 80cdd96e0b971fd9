/*
 * Returns the shared FileRegistry from its lazy holder, building it on first access.
 */
package app.session;

public abstract class DefaultInstanceHolder {
    public static FileRegistry get() {
        return (FileRegistry) FileRegistry.lazyHolder.getValue();
    }
}
