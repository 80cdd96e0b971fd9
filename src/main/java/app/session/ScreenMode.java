package app.session;

/** How a screen name was found: from the activity, set by the app, or from a fragment. */
public enum ScreenMode {
    AUTO,
    MANUAL,
    AUTO_FRAGMENT
}
