package occlusion;

import android.graphics.Rect;

/** An area of the screen to occlude, and whether gestures inside it are hidden too. */
public final class OcclusionArea {
    private final Rect rect;
    private final boolean blockGestures;

    public OcclusionArea(Rect rect, boolean blockGestures) {
        this.rect = rect;
        this.blockGestures = blockGestures;
    }

    public Rect getRect() {
        return rect;
    }

    public boolean getBlockGestures() {
        return blockGestures;
    }

    @Override
    public String toString() {
        return "OcclusionArea(rect=" + rect + ", blockGestures=" + blockGestures + ")";
    }
}
