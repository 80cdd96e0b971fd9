/*
 * Immutable value describing one session video file: local and backend session ids, the file, its
 * size, an encryption flag and the containing folder. Equality, hashing and the string form all
 * use these six fields.
 */
package app.session;

import java.io.File;
import java.util.Objects;

/**
 * Data class containing information about a video file found in a session
 */
public final class VideoData {

    public final String localSessionId;

    public final String backendSessionId;
    public final File file;
    public final long fileSize;
    public final boolean isEncrypted;
    public final File sessionFolder;

    public VideoData(String localSessionId, String backendSessionId, File file,
                     long fileSize, boolean isEncrypted, File sessionFolder) {
        this.localSessionId = localSessionId;
        this.backendSessionId = backendSessionId;
        this.file = file;
        this.fileSize = fileSize;
        this.isEncrypted = isEncrypted;
        this.sessionFolder = sessionFolder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses exact class comparison, and any reference field may be null because Objects.equals
        // handles null.
        if (o == null || getClass() != o.getClass()) return false;
        VideoData videoData = (VideoData) o;
        return fileSize == videoData.fileSize &&
               isEncrypted == videoData.isEncrypted &&
               Objects.equals(localSessionId, videoData.localSessionId) &&
               Objects.equals(backendSessionId, videoData.backendSessionId) &&
               Objects.equals(file, videoData.file) &&
               Objects.equals(sessionFolder, videoData.sessionFolder);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes fileSize and isEncrypted and covers the same six fields as equals, so
        // equal objects hash alike.
        return Objects.hash(localSessionId, backendSessionId, file, fileSize, isEncrypted, sessionFolder);
    }

    @Override
    public String toString() {
        // Session ids are wrapped in quotes, so a null id prints as 'null'.
        return "VideoData{" +
               "localSessionId='" + localSessionId + '\'' +
               ", backendSessionId='" + backendSessionId + '\'' +
               ", file=" + file +
               ", fileSize=" + fileSize +
               ", isEncrypted=" + isEncrypted +
               ", sessionFolder=" + sessionFolder +
               '}';
    }
}
