package app.session;

/**
 * Whether the debug log is written at all: only while the verified settings carry a debug-log
 * upload destination, the same check that decides whether the log files are uploaded.
 */
public final class Preferences {
    public boolean getEnableLogging() {
        return DebugLogConfig.isDebugLogAvailable();
    }
}
