package app.session;

/**
 * Track Box ('trak') - container for track-related information.
 */
public final class TrackBox extends CompositeBlock {
    /**
     * Only supplies the 'trak' type and adds no fields of its own.
     */
    public TrackBox() {
        super(new NamedTimer("trak"));
    }
}
