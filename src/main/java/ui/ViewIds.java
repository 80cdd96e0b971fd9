package ui;

/** View ids the SDK looks up in window roots. */
public final class ViewIds {
    /** The content view of a window root: the view a window callback is installed from. */
    public static final int anchor = android.R.id.content;

    private ViewIds() {
    }
}
