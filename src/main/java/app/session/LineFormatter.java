package app.session;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/**
 * Formats one debug log line: the JSON form of a LogEntry, with the level in lower case.
 */
public final class LineFormatter {
    public String formatLogEntry(Context context, String level, String tag, Map<String, ?> params) {
        return new LogEntryFactory(context).createLogEntry(tag, level.toLowerCase(Locale.US), params).toString();
    }
}
