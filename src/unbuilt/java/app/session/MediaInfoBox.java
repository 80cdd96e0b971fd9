package app.session;

public final class MediaInfoBox extends Box {
    public MediaInfoBox() {
        // Box of type "minf", the media information box of MP4 files.
        super(new NamedTimer("minf"));
    }
}
