/*
 * Writes one formatted log line to a writer, and only when a context is available, the logging
 * preference is on and the level gate accepts the level. The context, the level's name, the tag
 * and the params go to the formatter. The resulting string goes to the writer together with the
 * original level. If any check fails, the call does nothing.
 */
package app.session;

import android.content.Context;

import java.util.Map;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class EventLogger {
    public final ContextProvider contextProvider;
    public final Preferences preferences;
    public final LogLevelGate logLevelProvider;
    public final WriterProvider writerProvider;
    public final LineFormatter lineFormatter;

    public EventLogger(ContextProvider contextProvider, Preferences preferences, LogLevelGate logLevelProvider, WriterProvider writerProvider, LineFormatter lineFormatter) {
        this.contextProvider = contextProvider;
        this.preferences = preferences;
        this.logLevelProvider = logLevelProvider;
        this.writerProvider = writerProvider;
        this.lineFormatter = lineFormatter;
        CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }

    public final void log(LogLevel level, String tag, Map<String, ? extends Object> params) {

        Context context = contextProvider.getContext();
        if (context != null ) {
            // Both checks must pass before the writer is requested.
            if (preferences.getEnableLogging() && logLevelProvider.isLoggable(level)) {
                DebugLogWriter debugLogWriter = writerProvider.getWriter();
                // A null writer drops the entry silently.
                if (debugLogWriter != null) {
                    LineFormatter lineFormatter = this.lineFormatter;
                    // The formatter receives the enum constant's name, not the enum itself.
                    String levelName = level.name();

                    String logLine = lineFormatter.formatLogEntry(context, levelName, tag, params);
                    debugLogWriter.writeLog(logLine, level);
                }
            }
        }
    }

}
