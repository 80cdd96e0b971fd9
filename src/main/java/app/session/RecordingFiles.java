package app.session;

import app.util.StorageUtils;

import java.io.File;

/**
 * Where a recording's video goes: video.mp4 in the session's folder. Without a session id (or
 * before the SDK has a context) the file goes to the root folder, or the working directory.
 */
public final class RecordingFiles {
    private RecordingFiles() {}

    public static File outputFileFor(String localSessionId) {
        String folder = StorageUtils.getVideoPath(localSessionId, true);
        if (folder == null) {
            folder = StorageUtils.rootPath(true);
        }
        String name = StorageUtils.videoFileName(true);
        return folder != null ? new File(folder, name) : new File(name);
    }
}
