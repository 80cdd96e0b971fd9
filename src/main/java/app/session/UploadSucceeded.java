package app.session;

/** A session upload that went through, with which of its files went up in this attempt. */
public final class UploadSucceeded extends BaseModel {
    public final boolean dataUploaded;
    public final boolean videoUploaded;

    public UploadSucceeded(boolean dataUploaded, boolean videoUploaded) {
        this.dataUploaded = dataUploaded;
        this.videoUploaded = videoUploaded;
    }

    @Override
    public String toString() {
        return "Success(dataUploaded=" + dataUploaded + ", videoUploaded=" + videoUploaded + ")";
    }
}
