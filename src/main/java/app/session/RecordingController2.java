package app.session;

/**
 * Contract for a recording controller with suspendable message handling, a frame state that can be
 * read and set, and a reset.
 */
public interface RecordingController2 {
    Object handleMessage(kotlin.coroutines.Continuation continuation);

    FramePacket getState();

    void reset();

    void setState(FramePacket videoFrame);
}
