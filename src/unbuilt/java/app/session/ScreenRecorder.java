package app.session;

/**
 * Recorder contract. setListener and setCallback take the frame and encoder sinks.
 */
public interface ScreenRecorder {
    void stop();

    void setListener(FramePacket listener);

    void resume();

    void setCallback(EncoderCallback callback);

    void release();

    void start();
}
