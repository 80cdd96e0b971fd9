package app.screenaction.gesture;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * One window root on screen: its root view, its bounds in screen coordinates and the layout
 * params of its window. RootViewsFinder builds one per visible window; capture, occlusion and
 * gesture code read them.
 */
public final class GestureTarget {
    private final View view;
    private final Rect rect;
    private final WindowManager.LayoutParams layoutParams;

    public GestureTarget(View view, Rect rect, WindowManager.LayoutParams layoutParams) {
        this.view = view;
        this.rect = rect;
        this.layoutParams = layoutParams;
    }

    public View getView() {
        return view;
    }

    public Rect getRect() {
        return rect;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    @Override
    public String toString() {
        return "GestureTarget(view=" + view + ", rect=" + rect + ", type=" + layoutParams.type + ")";
    }
}
