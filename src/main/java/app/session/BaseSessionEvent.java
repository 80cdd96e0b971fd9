/*
 * Abstract base for session events that passes null to the CompositeBlock constructor.
 */
package app.session;

public abstract class BaseSessionEvent extends CompositeBlock {
    protected BaseSessionEvent() {
        super(null);
    }
}
