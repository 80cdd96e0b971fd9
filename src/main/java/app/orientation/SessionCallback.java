package app.orientation;

/**
 * Told when the session's video recording fails: the start was refused, every encoder failed, the
 * recording could not be stopped, or the finished video could not be post-processed. The session
 * side that starts the recording passes it to ScreenVideoController.startRecording.
 */
public interface SessionCallback {
    void error(Exception e);
}
