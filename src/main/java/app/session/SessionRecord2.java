package app.session;

import java.io.File;

/**
 * The upload state of one finished (or finishing) session, kept in memory by SessionManager2 and
 * persisted as a SessionRecord in the session's upload_manifest.json. A session is ready once its
 * data file is there and its video is there or not expected.
 */
public final class SessionRecord2 {
    /** How long a session waits for its video to pair with its data before it counts as ended. */
    public static final long DEFAULT_PAIR_TIMEOUT_MS = 60_000L;

    public final String localSessionId;
    public String backendSessionId;
    public long createdAt;
    public File sessionFolder;
    public File dataFile;
    public File videoFile;
    public boolean hasVideo = true;
    public boolean dataReady;
    public boolean videoReady;
    public boolean videoEncrypted;
    public boolean uploadedData;
    public boolean uploadedVideo;
    public String lastError;
    public int failureCount;
    /** Wall-clock time before which no upload is scheduled; 0 means no cooldown. */
    public long nextRetryAt;
    public SessionStatus status = SessionStatus.WAITING_FOR_DATA;
    public long duration;
    public long pairTimeoutMs = DEFAULT_PAIR_TIMEOUT_MS;
    /** When the scheduler last looked at this session. */
    public long touchedAt;
    /** Uploads even while the encrypted video it expects is missing. */
    public boolean forceUpload;

    public SessionRecord2(long createdAt, String localSessionId) {
        this.createdAt = createdAt;
        this.localSessionId = localSessionId;
    }

    /** The folder that holds the session's files; a null folder leaves the current one. */
    public void attachFolder(File folder) {
        if (folder != null) {
            sessionFolder = folder;
        }
    }

    public boolean hasBackendId() {
        return backendSessionId != null && !backendSessionId.isEmpty();
    }

    /** A session with a backend id has been verified and can be uploaded. */
    public boolean isVerified() {
        return hasBackendId();
    }

    /** The data file is registered, and the video too unless the session has none. */
    public boolean isReady() {
        return dataReady && (videoReady || !hasVideo);
    }

    /** Something is left to upload. */
    public boolean isUploadable() {
        return !isUploaded();
    }

    /** Data and, when there is one, video have reached the backend. */
    public boolean isUploaded() {
        return uploadedData && (uploadedVideo || !hasVideo);
    }

    /** Still waiting for its video, so a timeout may release it without one. */
    public boolean getCanReclaim() {
        return hasVideo && !videoReady;
    }

    /** The wait for the video is over. */
    public boolean isEnded() {
        return System.currentTimeMillis() - createdAt > pairTimeoutMs;
    }

    @Override
    public String toString() {
        return "SessionRecord2(local=" + localSessionId + ", backend=" + backendSessionId + ", status=" + status
                + ", dataReady=" + dataReady + ", videoReady=" + videoReady + ", hasVideo=" + hasVideo
                + ", uploadedData=" + uploadedData + ", uploadedVideo=" + uploadedVideo + ")";
    }
}
