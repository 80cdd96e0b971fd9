package app.session;

/** The video types the crash-recovery state knows, in the order their names are matched. */
public abstract class SupportedVideoTypes {
    public static final int[] values = {1, 2, 3};
}
