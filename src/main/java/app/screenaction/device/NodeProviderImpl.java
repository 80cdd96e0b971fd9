package app.screenaction.device;

import android.app.Activity;

import java.util.List;

import app.screenaction.WindowRootsReader;
import app.screenaction.gesture.GestureTarget;

/** Reads the window roots from the window manager (WindowRootsReader). */
public final class NodeProviderImpl implements NodeProvider {
    @Override
    public List<GestureTarget> getRootViews(Activity activity) {
        return WindowRootsReader.Companion.getRootViews(activity);
    }
}
