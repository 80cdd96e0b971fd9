package app.session;

/** A cancel was asked for a session whose cancel is already running. */
public final class CancelInProgressEvent extends CancelEvent {
    public final String localSessionId;
    public final long timestamp;

    public CancelInProgressEvent(String localSessionId) {
        this.localSessionId = localSessionId;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "CancelInProgress(localSessionId=" + localSessionId + ")";
    }
}
