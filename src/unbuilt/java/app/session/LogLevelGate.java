package app.session;

import androidx.annotation.NonNull;

import com.uxcam.datamodel.DataModelConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Decides whether a level is logged, allowing fewer levels as the log file approaches maxFileSize.
 */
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
        c9.l_2.e(config, "config");
        c9.l_2.e(fileSizeProvider, "fileSizeProvider");
        c9.l_2.e(settingsLogLevelProvider, "settingsLogLevelProvider");
        this.config = config;
        this.fileSizeProvider = fileSizeProvider;
        this.settingsLogLevelProvider = settingsLogLevelProvider;
    }


    public final boolean isLoggable(@NonNull LogLevel logLevel) {
        c9.l_2.e(logLevel, "level");
        // The configured value is matched against LogLevel.ENTRIES. An unknown value falls back to
        // DEBUG.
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

        long fileSize = fileSizeProvider.currentSize();
        long maxFileSize = config.maxFileSize;
        int thresholdVal = 0;

        if (maxFileSize > 0L) {
            // Integer percentage of the maximum: 750 of 1000 gives 75. A maxFileSize of zero or
            // below leaves 0, so only thresholds at or below 0 apply.
            thresholdVal = (int)(fileSize * (long)100 / maxFileSize);
        }

        // keep the thresholds the current file size has reached
        Iterable thresholds = config.thresholds;
        ArrayList reached = new ArrayList<>();
        for (Object threshold : thresholds) {
            if (((Number)((O8.n_2)threshold).c()).intValue() <= thresholdVal) {
                reached.add(threshold);
            }
        }

        // pick the reached threshold with the highest percentage
        Iterator reachedIterator = reached.iterator();
        Object highest = null;
        if (reachedIterator.hasNext()) {
            highest = reachedIterator.next();
            if (reachedIterator.hasNext()) {
                int highestPercent = ((Number)((O8.n_2)highest).c()).intValue();
                do {
                    Object next = reachedIterator.next();
                    int percent = ((Number)((O8.n_2)next).c()).intValue();
                    // The comparison is strict, so among equal percentages the first one reached
                    // is kept.
                    if (highestPercent < percent) {
                        highest = next;
                        highestPercent = percent;
                    }
                } while (reachedIterator.hasNext());
            }
        }

        O8.n_2 highestThreshold = (O8.n_2)highest;
        LogLevel configLevel;
        // With no reached threshold, or a null level from d(), the file size imposes DEBUG.
        if(highestThreshold == null || (configLevel = (LogLevel)highestThreshold.d()) == null) {
            configLevel = LogLevel.DEBUG;
        }

        // The lower of the two level values wins, and a lower value lets fewer levels through the
        // final check.
        if(configLevel.value < appLevel.value) {
            appLevel = configLevel;
        }

        c9.l_2.e(logLevel, "logLevel");
        // A level passes when its value is at or below the effective one.
        return logLevel.value <= appLevel.value;
    }
}
