package app.session;

/**
 * Passes null to the Mp4Box constructor; subclasses supply no argument.
 */
public abstract class BaseRecorder extends Mp4Box {

    protected BaseRecorder() {
        super(null);
    }
}
