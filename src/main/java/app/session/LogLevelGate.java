/*
 * Decides whether a message at a given LogLevel is logged. It takes the lower-valued of two
 * levels. The first is the level whose value matches DataModelConfig.logLevel, or DEBUG if none
 * matches. The second is the level tied to the highest usage threshold reached, where usage is the
 * fileSizeProvider reading as a percent of config.softLimitBytes. A level passes when its value is
 * at most that effective level's value.
 */
package app.session;

import androidx.annotation.NonNull;

import com.uxcam.datamodel.DataModelConfig;

import java.util.ArrayList;
import java.util.Iterator;

public final class LogLevelGate {

    @NonNull
    public final DynamicLogLevelConfig config;
    @NonNull
    public final TimestampSource fileSizeProvider;
    @NonNull
    public final EmptyHolder2 settingsLogLevelProvider;

    public LogLevelGate(@NonNull DynamicLogLevelConfig config,
                        @NonNull TimestampSource fileSizeProvider,
                        @NonNull EmptyHolder2 settingsLogLevelProvider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(config, "config");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileSizeProvider, "fileSizeProvider");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsLogLevelProvider, "settingsLogLevelProvider");
        this.config = config;
        this.fileSizeProvider = fileSizeProvider;
        this.settingsLogLevelProvider = settingsLogLevelProvider;
    }


    public final boolean isLoggable(@NonNull LogLevel logLevel) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logLevel, "level");
        // Maps the raw setting to a LogLevel by value; an unknown value falls back to DEBUG.
        int settingsLevel = DataModelConfig.logLevel;
        LogLevel appLevel = null;
        Iterator levels = LogLevel.ENTRIES.iterator();
        while (levels.hasNext()) {
            LogLevel candidate = (LogLevel) levels.next();
            if (candidate.value == settingsLevel) {
                appLevel = candidate;
                break;
            }
        }
        if (appLevel == null) {
            appLevel = LogLevel.DEBUG;
        }

        long fileSize = fileSizeProvider.getTimeMicros();
        long maxFileSize = config.softLimitBytes;
        int thresholdVal = 0;

        // With a soft limit of zero or less, the percentage stays 0, so only thresholds at 0
        // percent or below count.
        if (maxFileSize > 0L) {
            // Example: a reading of 750 against a limit of 1000 gives 75; integer division drops
            // any fraction.
            thresholdVal = (int)(fileSize * (long)100 / maxFileSize);
        }

        // keep the thresholds the current file size has reached
        Iterable thresholds = config.thresholds;
        ArrayList reached = new ArrayList<>();
        // Each entry must be a kotlin.Pair whose first element is a Number percent and whose
        // second is a LogLevel or null.
        for (Object threshold : thresholds) {
            if (((Number)((kotlin.Pair)threshold).getFirst()).intValue() <= thresholdVal) {
                reached.add(threshold);
            }
        }

        // pick the reached threshold with the highest percentage
        Iterator reachedIterator = reached.iterator();
        Object highest = null;
        // Ties keep the first pair seen, since only a strictly higher percent replaces it.
        if (reachedIterator.hasNext()) {
            highest = reachedIterator.next();
            if (reachedIterator.hasNext()) {
                int highestPercent = ((Number)((kotlin.Pair)highest).getFirst()).intValue();
                do {
                    Object next = reachedIterator.next();
                    int percent = ((Number)((kotlin.Pair)next).getFirst()).intValue();
                    if (highestPercent < percent) {
                        highest = next;
                        highestPercent = percent;
                    }
                } while (reachedIterator.hasNext());
            }
        }

        kotlin.Pair highestThreshold = (kotlin.Pair)highest;
        LogLevel configLevel;
        // With no reached threshold, or a null level from getSecond(), the file size imposes DEBUG.
        if(highestThreshold == null || (configLevel = (LogLevel)highestThreshold.getSecond()) == null) {
            configLevel = LogLevel.DEBUG;
        }

        // The lower value wins. Example: if the setting maps to value 4 and the threshold's level
        // has value 2, the effective value is 2.
        if(configLevel.value < appLevel.value) {
            appLevel = configLevel;
        }

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        // Inclusive: a level equal to the effective one passes.
        return logLevel.value <= appLevel.value;
    }
}
