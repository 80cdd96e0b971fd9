package app.session;

import android.content.Context;

import java.util.Map;

import app.util.ActivityHelper;

/**
 * The SDK's internal telemetry reporter. Each call names an event and hands its parameters to the
 * debug log (EventLogger) at one level; the log drops what the settings' log level, the log file
 * size or the logging preference filter out. Until SessionInitializer sets debugLog, events are
 * dropped.
 */
public final class Analytics {

    /** The file logger behind the reporter; set once the session's context phase starts. */
    public static volatile EventLogger debugLog;

    private Analytics() {
    }

    /**
     * The verified settings' log level (the caller has set DataModelConfig.logLevel) gates what
     * reaches the debug log from now on. The context is the one the debug log's lines are
     * formatted with.
     */
    public static void configure(Context context, int logLevel) {
        ActivityHelper.init(context);
    }

    public static void logDebug(String eventName, Map<String, ?> params) {
        write(LogLevel.DEBUG, eventName, params);
    }

    /** An event the SDK reached, logged at info level. */
    public static void logEvent(String eventName, Map<String, ?> params) {
        write(LogLevel.INFO, eventName, params);
    }

    public static void logWarning(String eventName, Map<String, ?> params) {
        write(LogLevel.WARNING, eventName, params);
    }

    /** A failure, logged at error level. */
    public static void logError(String eventName, Map<String, ?> params) {
        write(LogLevel.ERROR, eventName, params);
    }

    private static void write(LogLevel level, String eventName, Map<String, ?> params) {
        EventLogger logger = debugLog;
        if (logger != null) {
            logger.log(level, eventName, params);
        }
    }
}
