package app.session;

import java.io.File;

/** What recovering a crashed session's video gave: whether it worked, the file, and whether it is encrypted. */
public final class VideoRecoveryResult {
    public final boolean success;
    public final File file;
    public final boolean encrypted;

    public VideoRecoveryResult(boolean success, File file, boolean encrypted) {
        this.success = success;
        this.file = file;
        this.encrypted = encrypted;
    }
}
