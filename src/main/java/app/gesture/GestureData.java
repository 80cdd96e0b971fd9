package app.gesture;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

import app.data.ScreenAction;
import app.orientation.Keys;

/**
 * One recorded gesture: its type (0 tap, 1 double tap, 2..5 swipe up/down/left/right, 6 long
 * press, 10 internal, 11 merged scroll, 12 scroll step), where it happened in screen pixels, when
 * (seconds since the session started), the screen it happened on and what it hit.
 */
public final class GestureData {
    private int gestureType;
    private final float scale;
    private final int startX;
    private final int startY;
    private final int x;
    private final int y;
    private float time;
    private String activityName = "";
    private int orientation = -1;
    private boolean captureState;
    private boolean captureMode;
    private boolean responsive;
    private boolean rage;
    private ScreenAction screenAction;
    private ArrayList<GestureData> gestures = new ArrayList<>();

    /**
     * timestampMs is wall-clock time; the gesture keeps it as seconds since the session's timeline
     * began (Keys.sessionStartTime, on the elapsedRealtime clock). scale is the factor from screen
     * pixels to the recorded video's pixels.
     */
    public GestureData(int gestureType, float scale, int startX, int startY, int x, int y, long timestampMs) {
        this.gestureType = gestureType;
        this.scale = scale;
        this.startX = startX;
        this.startY = startY;
        this.x = x;
        this.y = y;
        long realtimeMs = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - timestampMs);
        this.time = (realtimeMs - Keys.sessionStartTime) / 1000f;
    }

    /** A copy with the same fields; the merged steps list is copied, its gestures are shared. */
    public GestureData duplicate() {
        GestureData copy = new GestureData(gestureType, scale, startX, startY, x, y, 0L);
        copy.time = time;
        copy.activityName = activityName;
        copy.orientation = orientation;
        copy.captureState = captureState;
        copy.captureMode = captureMode;
        copy.responsive = responsive;
        copy.rage = rage;
        copy.screenAction = screenAction;
        copy.gestures = new ArrayList<>(gestures);
        return copy;
    }

    public int getGestureType() {
        return gestureType;
    }

    public void setGestureType(int gestureType) {
        this.gestureType = gestureType;
    }

    public float getScale() {
        return scale;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    /** The screen the gesture happened on. */
    public String getActivityName() {
        return activityName;
    }

    public void setScreenTag(String screenTag) {
        this.activityName = screenTag;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Whether a screenshot was being taken, and whether one was waiting, when the gesture came. */
    public void setScreenshotState(boolean captureState, boolean captureMode) {
        this.captureState = captureState;
        this.captureMode = captureMode;
    }

    public boolean isResponsive() {
        return responsive;
    }

    public void setResponsive(boolean responsive) {
        this.responsive = responsive;
    }

    public boolean isRage() {
        return rage;
    }

    public void setRage(boolean rage) {
        this.rage = rage;
    }

    public ScreenAction getScreenAction() {
        return screenAction;
    }

    public void setScreenAction(ScreenAction screenAction) {
        this.screenAction = screenAction;
    }

    /** The id of the view the gesture hit; -1 while no screen action is known. */
    public int getViewId() {
        return screenAction != null ? screenAction.getId() : -1;
    }

    /** The kind of control the gesture hit (the screen action's event type); -1 while unknown. */
    public int getViewType() {
        return screenAction != null ? screenAction.eventType : -1;
    }

    /** The swipes: 2 up, 3 down, 4 left, 5 right. */
    public boolean isSwipe() {
        return gestureType >= 2 && gestureType <= 5;
    }

    /** The scroll steps a merged scroll (type 11) is made of. */
    public ArrayList<GestureData> getGestures() {
        return gestures;
    }

    public void setGestures(ArrayList gestures) {
        this.gestures = gestures;
    }

    /** Drops each step that stands on the same pixel as the step kept before it. */
    public void compressGestures() {
        GestureData previous = null;
        Iterator<GestureData> iterator = gestures.iterator();
        while (iterator.hasNext()) {
            GestureData step = iterator.next();
            if (previous != null && step.x == previous.x && step.y == previous.y) {
                iterator.remove();
            } else {
                previous = step;
            }
        }
    }

    @Override
    public String toString() {
        return "GestureData(type=" + GestureNames.nameOf(gestureType) + ", x=" + x + ", y=" + y + ", time=" + time
                + ", screen=" + activityName + ", responsive=" + responsive + ", rage=" + rage
                + (gestureType == 11 ? ", steps=" + gestures.size() : "") + ")";
    }
}
