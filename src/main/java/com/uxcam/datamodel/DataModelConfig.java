package com.uxcam.datamodel;

import org.json.JSONObject;

/**
 * Process-wide SDK settings. The verify answer and the public API write them (SettingsApplier,
 * ScreenSettingsJob, the service handler, UXCamHelper); capture, gestures and upload read them.
 */
public final class DataModelConfig {
    private DataModelConfig() {}

    /** Read by callers only to make sure this class is initialised. */
    public static boolean enabled = true;
    public static boolean debugEnabled;
    public static boolean isInitialized;
    public static boolean isRecording;
    public static boolean pendingFlag = true;
    public static boolean settingsApplied;
    public static boolean recordingEnabled = true;
    public static boolean offlineSession;
    public static boolean uploadDisabled;
    /** 1 when the user opted out, 0 otherwise. */
    public static int optOutFlag;
    public static int logLevel = 4;
    public static JSONObject debugLogs;
    /** The verify answer's upload destinations ("s3") kept for later uploads; null: read the session's. */
    public static JSONObject s3Settings;

    /** Upload network policy from the settings: any connection unless networkMode is 1 (Wi-Fi only). */
    public static boolean requireConnection;
    public static boolean forceConnection;
    public static int networkMode;
    /** On mobile data: only data files, and a monthly limit in MB when enabled. */
    public static boolean mobileDataTextOnly;
    public static boolean mobileDataLimitEnabled;
    public static int mobileDataLimit;
    /** The upload targets (data.s3 of the verify answer) used when an uploader holds none. */
    public static JSONObject defaultS3Payload;
    /** The running session's flush interval in ms (the id of the default TrackHolder, FlushLoopCoroutine's delay). */
    public static final int DEFAULT = 120_000;
    /** Encrypt the session's video (and data) before upload. */
    public static boolean isEncryptionEnabled;
    /** Collect the views a touch reaches (screen actions) before each bitmap capture. */
    public static boolean gestureDispatchEnabled;

    /** Short side of the video, in pixels, when the session brings no video config of its own. */
    public static int videoResolution = 360;
    /** Frames per second of the video when the session brings no video config of its own. */
    public static int userconfigfps = 10;

    /** The version of a cross-platform wrapper the app starts the SDK through; null for a native app. */
    public static String builderVersion;
    /** The manifest meta-data key of the app's build identifier; null when the app names none. */
    public static String buildIdentifierKey;

    /** The local id of the session being recorded; set by the service handler. */
    public static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

    /** Rage taps: {taps in a run, most milliseconds between two, most dp between two}. */
    public static int[] minGesture = {3, 300, 50};
    /** Screen metrics of the recording; [2] is the video's short side in pixels (0: not set). */
    public static int[] screenMetrics = new int[3];
    /** The width frames are captured at, passed with each root-view scan (0: the screen's). */
    public static int excludedViews;
    /** Drop gestures made before the session's timeline has started. */
    public static boolean blockEarlyGestures;
    /** Resolve which view each gesture hit, and whether it reacted; the session's settings turn it on. */
    public static boolean responsiveTrackingEnabled;
    public static boolean responsiveDisabled;
    /** Screen names not recorded as screens; before the first screen they become "unknown". */
    public static String[] excludedScreenNames = new String[0];
    /** Tell the timeline's screen-setup listener about each tagged screen. */
    public static boolean notifyOnScreenSetup;
}
