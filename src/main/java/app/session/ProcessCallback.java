package app.session;

import app.util.StorageUtils;

import java.io.File;

/**
 * Receives the post-processed video of one recording (the MP4, its encrypted video.zip, or the
 * source as it was) and hands it to the upload side; the encoding session is recorded as complete
 * with the size of that file.
 */
public final class ProcessCallback {
    public final EncoderCallback owner;
    public final File sourceFile;

    public ProcessCallback(EncoderCallback owner, File sourceFile) {
        this.owner = owner;
        this.sourceFile = sourceFile;
    }

    public void onProcessed(File finalFile) {
        boolean encrypted = StorageUtils.ENCRYPTED_VIDEO_FILE.equals(finalFile.getName());
        owner.session.encodingTelemetry.recordSessionComplete2(true, finalFile.length());
        owner.session.notifyUploadOrchestrator(finalFile, encrypted);
    }
}
