package app.session;

/**
 * Gives Mp4Box no NamedTimer; subclasses only supply the payload.
 */
public abstract class BaseByteBufferHandler extends Mp4Box {
    protected BaseByteBufferHandler() {
        super(null);
    }
}
