package app.session;

/**
 * Abstract base that passes null to its parent's constructor.
 */
public abstract class BaseRecord extends RecordBase {
    protected BaseRecord() {
        super(null);
    }
}
