/*
 * Immutable snapshot of a session's video recovery data: session id, file path, numeric video
 * type, encoding progress flags and start time, with a text form for diagnostics.
 */
package app.session;

public final class VideoRecoveryState {
    public final boolean encodingCompleted;
    public final boolean encodingStarted;
    public final String sessionId;
    public final long startTimeMillis;
    public final String videoPath;
    public final int videoType;

    public VideoRecoveryState(String sessionId, String videoPath, int videoType, boolean encodingStarted, boolean encodingCompleted, long startTimeMillis) {
        this.sessionId = sessionId;
        this.videoPath = videoPath;
        // A type of 0 is stored as 2, which toString prints as MP4.
        this.videoType = videoType == 0 ? 2 : videoType;
        this.encodingStarted = encodingStarted;
        this.encodingCompleted = encodingCompleted;
        this.startTimeMillis = startTimeMillis;
    }

    public final boolean hasVideoPath() {
        String str = this.videoPath;
        // Returns true only for a non-null, non-empty path; a path made only of spaces still
        // counts.
        return str != null && !str.isEmpty();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("VideoRecoveryState{sessionId='");
        builder.append(this.sessionId);
        builder.append("', videoPath='");
        builder.append(this.videoPath);
        builder.append("', videoType=");
        int type = this.videoType;
        // Codes 1, 2 and 3 print as RAW_H264, MP4 and ZIP; any other code prints the word null.
        builder.append(type != 1 ? type != 2 ? type != 3 ? "null" : "ZIP" : "MP4" : "RAW_H264");
        builder.append(", encodingStarted=");
        builder.append(this.encodingStarted);
        builder.append(", encodingCompleted=");
        builder.append(this.encodingCompleted);
        builder.append(", age=");
        // The age is measured each time toString runs, so an object started 1500 ms earlier prints
        // age=1500ms, and a larger value later on.
        builder.append(System.currentTimeMillis() - this.startTimeMillis);
        builder.append("ms}");
        return builder.toString();
    }
}
