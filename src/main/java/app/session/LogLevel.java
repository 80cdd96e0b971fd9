package app.session;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Levels of the SDK's debug log. A lower value is more severe: a gate set to a value lets through
 * the levels at or below it, so 4 (DEBUG, the settings' default) lets all through.
 */
public enum LogLevel {
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4);

    public static final List<LogLevel> ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
