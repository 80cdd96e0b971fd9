package app.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import app.util.ActivityHelper;

/**
 * The size of the app's current window, scaled for the video.
 */
public final class WindowMetrics {
    private WindowMetrics() {}

    /** A scaled window size; 0 x 0 when no window is showing. */
    public static final class Bounds {
        public final int width;
        public final int height;

        public Bounds(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Measures the decor view of the given activity, or of the current one when the context is not
     * an activity. The window's frame on screen is written to {@code windowFrame}; the returned size
     * is the frame's size times {@code scale}.
     */
    public static Bounds compute(Context context, Rect windowFrame, double scale) {
        Context current = context instanceof Activity ? context : ActivityHelper.currentContext();
        if (!(current instanceof Activity) || ((Activity) current).getWindow() == null) {
            return new Bounds(0, 0);
        }
        View decor = ((Activity) current).getWindow().getDecorView();
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        windowFrame.set(location[0], location[1], location[0] + decor.getWidth(), location[1] + decor.getHeight());
        return new Bounds((int) (decor.getWidth() * scale), (int) (decor.getHeight() * scale));
    }
}
