/*
 * Chooses the video sink for a recording. Crash-safe mode writes raw H.264 to a separately
 * resolved file, using the config's size and frame rate; otherwise a muxer writes straight to the
 * output file.
 */
package app.session;

import java.io.File;
import java.io.IOException;

public abstract class VideoSinkFactory {
    public static VideoSink createOutput(RecordingConfig config, boolean crashSafe) throws IOException {
        File file = config.outputFile;
        File parentDir = file.getParentFile();
        // Parent directories are created first so that either writer can open its file.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        if (crashSafe) {
            File rawFile = CrashSafeFileHelper.resolveRawFile(file);
            if (rawFile == null) {
                // Crash-safe mode fails with IOException rather than falling back to the muxer.
                throw new IOException("Failed to resolve raw H264 output file for crash-safe mode");
            }
            return new H264Writer(rawFile, config.width, config.height, config.frameRate);
        }

        return new MuxerWriter(file);
    }
}
