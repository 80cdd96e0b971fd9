package app.metrics;

import android.graphics.Rect;

/**
 * The screen area the app's windows cover, as the root-view scan finds them, and the video size
 * that area gives at the configured resolution (the video's short side).
 */
public final class ScreenMetrics {
    private static final ScreenMetrics INSTANCE = new ScreenMetrics();

    private final Rect screenBounds = new Rect();
    private int captureWidth;
    private int videoResolution;

    public static ScreenMetrics getInstance() {
        return INSTANCE;
    }

    /** Adds a window found on screen; {@code captureWidth} is the width frames are captured at. */
    public synchronized void addWindowBounds(Rect bounds, int captureWidth) {
        if (bounds != null && !bounds.isEmpty()) {
            screenBounds.union(bounds);
        }
        this.captureWidth = captureWidth;
    }

    /** The short side of the video in pixels. */
    public synchronized void setVideoResolution(int resolution) {
        this.videoResolution = resolution;
    }

    /** The video width: 0 until a window has been seen. */
    public synchronized int getWidth() {
        int screenWidth = screenBounds.width();
        int screenHeight = screenBounds.height();
        if (screenWidth <= 0 || screenHeight <= 0) {
            return 0;
        }
        int shortSide = shortSide(Math.min(screenWidth, screenHeight));
        return screenWidth <= screenHeight ? shortSide : Math.round((float) screenWidth * shortSide / screenHeight);
    }

    /** The video height: 0 until a window has been seen. */
    public synchronized int getHeight() {
        int screenWidth = screenBounds.width();
        int screenHeight = screenBounds.height();
        if (screenWidth <= 0 || screenHeight <= 0) {
            return 0;
        }
        int shortSide = shortSide(Math.min(screenWidth, screenHeight));
        return screenWidth <= screenHeight ? Math.round((float) screenHeight * shortSide / screenWidth) : shortSide;
    }

    // The configured resolution, else the capture width, never above the screen's own short side.
    private int shortSide(int screenShortSide) {
        int wanted = videoResolution > 0 ? videoResolution : captureWidth;
        return wanted > 0 ? Math.min(wanted, screenShortSide) : screenShortSide;
    }
}
