package app.session;

/**
 * Holds a VideoFrame state that can be read, replaced or reset.
 */
public interface RecordingController2 {
    Object handleMessage(T8.d_2 continuation);

    VideoFrame getState();

    void reset();

    void setState(VideoFrame videoFrame);
}
