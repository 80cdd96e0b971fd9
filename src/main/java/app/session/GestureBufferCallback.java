package app.session;

import java.util.List;

import app.gesture.GestureData;

/** Told about a finished run of taps that reached the rage-tap threshold. */
public interface GestureBufferCallback {
    void reportRageTaps(List<GestureData> list);
}
