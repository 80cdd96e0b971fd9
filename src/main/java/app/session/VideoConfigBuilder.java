package app.session;

import java.io.File;

/**
 * Collects the settings of one recording; build() copies them into a RecordingConfig. The mime type
 * goes to outputPath, which the surface encoder creates its codec from; the screenshot interval
 * (1000 ms) goes to maxDurationSeconds, which the JCodec encoder divides by the frame rate for its
 * frame spacing; the encryption setting goes to audioEnabled, which the post-processor reads as
 * "encrypt the video".
 */
public final class VideoConfigBuilder {
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int keyFrameInterval;
    public String outputPath;
    public File outputFile;
    public int maxDurationSeconds;
    public boolean audioEnabled;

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
        this.outputPath = mimeType;
        return this;
    }

    public VideoConfigBuilder setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public VideoConfigBuilder setScreenshotIntervalMs(int intervalMs) {
        this.maxDurationSeconds = intervalMs;
        return this;
    }

    public VideoConfigBuilder setEncryptionKey(boolean encrypt) {
        this.audioEnabled = encrypt;
        return this;
    }

    public RecordingConfig build() {
        return new RecordingConfig(this);
    }
}
