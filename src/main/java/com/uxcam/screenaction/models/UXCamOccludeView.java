package com.uxcam.screenaction.models;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A view hidden from recordings, as the gesture code sees it: whether the app registered it by
 * hand, whether gestures on it are left out, and the screen it was found on.
 */
public final class UXCamOccludeView {
    private final boolean manual;
    private WeakReference<View> view = new WeakReference<>(null);
    private boolean stopTrackingGestures;
    private String activityName;

    public UXCamOccludeView(boolean manual) {
        this.manual = manual;
    }

    public WeakReference<View> getView() {
        return view;
    }

    public void setView(WeakReference<View> view) {
        this.view = view;
    }

    public boolean isStopTrackingGestures() {
        return stopTrackingGestures;
    }

    public void setStopTrackingGestures(boolean stopTrackingGestures) {
        this.stopTrackingGestures = stopTrackingGestures;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
