package com.uxcam.screenshot.screenshotTaker;

/**
 * Connects captures to a cross-platform layer (Flutter, React Native) that draws views the
 * Android view tree cannot see: when a listener is set, every capture asks it for the rects of
 * its sensitive widgets.
 */
public final class CrossPlatformDelegate {

    /** Answers a capture's request through the callback, on the main thread. */
    public interface Listener {
        void requestOcclusionRects(OcclusionReadyCallback callback);
    }

    private volatile Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
