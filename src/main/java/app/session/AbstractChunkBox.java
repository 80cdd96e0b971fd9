package app.session;

/**
 * Abstract box constructed without a box type.
 */
public abstract class AbstractChunkBox extends FullBox2 {

    /**
     * Every subclass passes null as the box type, unlike ChunkOffsetBox, which passes co64.
     */
    protected AbstractChunkBox() {
        super(null);
    }
}
