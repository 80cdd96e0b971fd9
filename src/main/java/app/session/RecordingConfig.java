/*
 * Immutable snapshot of video recording settings, copied from a VideoConfigBuilder: size, bitrate,
 * frame rate, key frame interval, MIME type, output file, screenshot interval and encryption flag.
 */
package app.session;

import java.io.File;

public final class RecordingConfig {
    public final int bitrate;
    public final boolean encryptionEnabled;
    public final int frameRate;
    public final int height;
    public final int keyFrameInterval;
    public final int screenshotIntervalMs;
    public final File outputFile;
    public final String mimeType;
    public final int width;

    /**
     * Values are read once here, so later builder changes do not reach this config; the File
     * reference itself is shared.
     */
    public RecordingConfig(VideoConfigBuilder videoConfigBuilder) {
        this.width = videoConfigBuilder.width;
        this.height = videoConfigBuilder.height;
        this.bitrate = videoConfigBuilder.bitrate;
        this.frameRate = videoConfigBuilder.frameRate;
        this.keyFrameInterval = videoConfigBuilder.keyFrameInterval;
        this.mimeType = videoConfigBuilder.mimeType;
        this.outputFile = videoConfigBuilder.outputFile;
        this.screenshotIntervalMs = videoConfigBuilder.screenshotIntervalMs;
        this.encryptionEnabled = videoConfigBuilder.encryptionEnabled;
    }
}
