package app.session;

import java.io.File;

/**
 * Collects the settings of one recording; build() copies them into a RecordingConfig. The surface
 * encoder creates its codec from the mime type; the JCodec encoder divides the screenshot interval
 * (1000 ms) by the frame rate for its frame spacing; the post-processor encrypts the video when
 * encryption is enabled.
 */
public final class VideoConfigBuilder {
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int keyFrameInterval;
    public String mimeType;
    public File outputFile;
    public int screenshotIntervalMs;
    public boolean encryptionEnabled;

    public VideoConfigBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public VideoConfigBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public VideoConfigBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoConfigBuilder setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public VideoConfigBuilder setIFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
        return this;
    }

    public VideoConfigBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public VideoConfigBuilder setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public VideoConfigBuilder setScreenshotIntervalMs(int intervalMs) {
        this.screenshotIntervalMs = intervalMs;
        return this;
    }

    public VideoConfigBuilder setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
        return this;
    }

    public RecordingConfig build() {
        return new RecordingConfig(this);
    }
}
