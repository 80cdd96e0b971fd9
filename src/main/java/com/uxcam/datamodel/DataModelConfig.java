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

    /** The local id of the session being recorded; set by the service handler. */
    public static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }
}
