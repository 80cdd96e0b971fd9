package app.session;

import java.io.File;
import java.util.Objects;

/**
 * Immutable description of one session's file and folder. Unlike SessionRecord, equality covers
 * every field, not just localSessionId.
 */
public final class SessionData {
    public final String localSessionId;
    public final String backendSessionId;
    public final File file;
    public final long fileSize;
    public final boolean isCrashed;
    public final boolean hasVideo;
    public final File sessionFolder;

    public SessionData(String localSessionId, String backendSessionId, File file, long fileSize, boolean isCrashed,
            boolean hasVideo, File sessionFolder) {
        this.localSessionId = localSessionId;
        this.backendSessionId = backendSessionId;
        this.file = file;
        this.fileSize = fileSize;
        this.isCrashed = isCrashed;
        this.hasVideo = hasVideo;
        this.sessionFolder = sessionFolder;
    }

    /**
     * Requires the exact class rather than instanceof. Because the class is final, the two give
     * the same result.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class otherClass = o.getClass();
            if (SessionData.class == otherClass) {
                SessionData other = (SessionData) o;
                if (fileSize == other.fileSize && isCrashed == other.isCrashed && hasVideo == other.hasVideo
                        && Objects.equals(localSessionId, other.localSessionId)
                        && Objects.equals(backendSessionId, other.backendSessionId)
                        && Objects.equals(file, other.file) && Objects.equals(sessionFolder, other.sessionFolder)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Objects.hash boxes the primitives and accepts null fields, so any reference field may be
     * null here.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(localSessionId, backendSessionId, file, fileSize, isCrashed, hasVideo, sessionFolder);
    }

    @Override
    public final String toString() {
        return "SessionData{localSessionId='" + localSessionId + "', backendSessionId='" + backendSessionId
                + "', file=" + file + ", fileSize=" + fileSize + ", isCrashed=" + isCrashed + ", hasVideo=" + hasVideo
                + ", sessionFolder=" + sessionFolder + "}";
    }
}
