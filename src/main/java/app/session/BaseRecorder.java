package app.session;

/**
 * Passes null to the Box constructor; subclasses supply no argument.
 */
public abstract class BaseRecorder extends Box {

    protected BaseRecorder() {
        super(null);
    }
}
