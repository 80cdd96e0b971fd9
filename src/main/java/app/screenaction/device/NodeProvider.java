package app.screenaction.device;

import android.app.Activity;

import java.util.List;

import app.screenaction.gesture.GestureTarget;

/** The window roots shown for an activity, whose views take part in screen-action tracking. */
public interface NodeProvider {
    List<GestureTarget> getRootViews(Activity activity);
}
