package app.session;

public final class TimestampSetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long timestampMs;

    public TimestampSetter(long timestampMs) {
        super(1);
        this.timestampMs = timestampMs;
    }

    /**
     * Passes the stored timestamp to a non-null controller and ignores a null one. Always returns
     * the same unit value.
     */
    @Override
    public final Object invoke(Object o) {
        ScreenVideoController screenVideoController = (ScreenVideoController) o;
        if (screenVideoController != null) {
            screenVideoController.onFrameCaptured(timestampMs);
        }
        return kotlin.Unit.INSTANCE;
    }
}
