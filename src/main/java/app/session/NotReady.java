package app.session;

/** A session that cannot be uploaded yet (no manifest, or its files are not ready), with why. */
public final class NotReady extends BaseModel {
    public final String reason;

    public NotReady(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "NotReady(reason=" + reason + ")";
    }
}
