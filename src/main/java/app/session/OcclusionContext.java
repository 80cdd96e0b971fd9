package app.session;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The activity and the view roots a frame was captured from, kept with the frame for its occlusion
 * pass. The activity is held weakly, so a queued frame does not keep it alive.
 */
public final class OcclusionContext {
    public final WeakReference<Activity> activity;
    public final List viewRoots;

    public OcclusionContext(WeakReference<Activity> activity, List viewRoots) {
        this.activity = activity;
        this.viewRoots = viewRoots;
    }
}
