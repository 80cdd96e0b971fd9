package app.session;

/**
 * Why a screen tag request was not applied. ScreenTaggingCoordinator dispatches on the ordinal, so
 * the order matters: 0 and 1 queue the request for the session start, 4 queues it for window focus.
 */
public enum SkipReason2 {
    NOT_INITIALIZED,
    SESSION_INACTIVE,
    SESSION_EPOCH_MISMATCH,
    ACTIVITY_NOT_RESUMED,
    NO_WINDOW_FOCUS,
    BLANK_NAME,
    DUPLICATE_ACTIVITY,
    DEBOUNCED,
    DUPLICATE_NAME_RECENT,
    EXCLUDED_SCREEN,
    CONFIGURATION_CHANGING
}
