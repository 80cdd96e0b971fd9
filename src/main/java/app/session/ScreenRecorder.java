package app.session;

/**
 * Recorder contract: start() (through resume()) configures and begins, encodeFrame takes each
 * frame, stop() ends the stream and reports the file to the callback, release() tears everything
 * down once.
 */
public interface ScreenRecorder {
    void stop();

    void encodeFrame(FramePacket listener);

    void resume();

    void setCallback(EncoderCallback callback);

    void release();

    void start();
}
