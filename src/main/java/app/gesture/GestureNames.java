package app.gesture;

/**
 * Readable names of the gesture types, for logs and printed timelines.
 */
public final class GestureNames {
    private GestureNames() {}

    public static String nameOf(int gestureType) {
        switch (gestureType) {
            case 0:
                return "tap";
            case 1:
                return "doubleTap";
            case 2:
                return "swipeUp";
            case 3:
                return "swipeDown";
            case 4:
                return "swipeLeft";
            case 5:
                return "swipeRight";
            case 6:
                return "longPress";
            case 11:
                return "scroll";
            case 12:
                return "scrollStep";
            default:
                return "gesture" + gestureType;
        }
    }
}
