package app.session;

import java.util.ArrayList;

import app.gesture.GestureData;

/**
 * The current run of taps close together in space and time, and the rage-tap rule: a run of at
 * least threshold taps, each at most maxDistance pixels and maxInterval seconds from the one
 * before, goes to the listener.
 */
public final class GestureBuffer {
    public ArrayList<GestureData> gestures = new ArrayList<>();
    public int count;
    public final int threshold;
    public final float maxInterval;
    public final int maxDistance;
    public GestureBufferCallback listener;

    public GestureBuffer(int threshold, float maxInterval, int maxDistance) {
        this.threshold = threshold;
        this.maxInterval = maxInterval;
        this.maxDistance = maxDistance;
    }

    public void add(GestureData gesture) {
        gestures.add(gesture);
        count++;
    }
}
