package app.gesture;

import java.util.List;

import app.data.ScreenActionContent;

/**
 * Takes every recorded gesture (GestureTracker) and the screen-action content cross-platform
 * plug-ins report for their views, and matches the two by view id and type.
 */
public interface GestureSink {
    void updateGestures(ScreenActionContent content, List gestureList);

    void applyGestureData(GestureData gestureData);
}
