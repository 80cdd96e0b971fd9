package com.uxcam.datamodel;

import java.util.ArrayList;

import app.gesture.GestureData;

/**
 * One screen on the session's timeline: its name, when it came up (seconds since the session
 * started) and the gestures made on it.
 */
public final class ScreenVisit {
    public final String name;
    public final float time;
    public final boolean isManual;
    public final boolean isFragment;
    public final ArrayList<GestureData> gestures = new ArrayList<>();

    public ScreenVisit(String name, float time, boolean isManual, boolean isFragment) {
        this.name = name;
        this.time = time;
        this.isManual = isManual;
        this.isFragment = isFragment;
    }

    @Override
    public String toString() {
        return "ScreenVisit(name=" + name + ", time=" + time + ", gestures=" + gestures.size() + ")";
    }
}
