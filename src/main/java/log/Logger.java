package log;

import android.util.Log;

/**
 * The HTTP helpers' log.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
