package app.session;

public final class MediaInfoBox extends CompositeBlock {
    public MediaInfoBox() {
        // Box of type "minf", the media information box of MP4 files.
        super(new NamedTimer("minf"));
    }
}
