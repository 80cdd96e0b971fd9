package app.screenshot;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot state shared by the recorder, the renderer and the public API: the rects the app
 * asked to occlude for the next frame (applyOcclusionRects), and whether a capture is waiting
 * or running.
 */
public final class ScreenshotStateHolder {
    private final List<Rect> sensitiveRects = new ArrayList<>();
    private volatile boolean occlusionState;
    private volatile boolean waiting;
    private volatile boolean capturing;
    private volatile boolean typedValueReader;

    /** Adds a rect, in screen coordinates, to occlude in the next captured frame. */
    public synchronized void addRect(Rect rect) {
        sensitiveRects.add(new Rect(rect));
    }

    /** A copy of the rects waiting to be drawn; null when there are none. */
    public synchronized List<Rect> getSensitiveRects() {
        return sensitiveRects.isEmpty() ? null : new ArrayList<>(sensitiveRects);
    }

    /** The rects are drawn into one frame only, then cleared. */
    public synchronized void clearSensitiveRects() {
        sensitiveRects.clear();
    }

    public void setOcclusionState(boolean state) {
        this.occlusionState = state;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    /** True while a capture is running. */
    public boolean getCaptureState() {
        return capturing;
    }

    /** True while the recorder waits to capture (a screenshot is due but not taken yet). */
    public boolean getCaptureMode() {
        return waiting;
    }

    /** Which reflection reader RootViewsFinder uses for WindowManager internals. */
    public boolean useTypedValueReader() {
        return typedValueReader;
    }
}
