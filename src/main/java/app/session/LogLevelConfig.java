/*
 * Pairs a DynamicLogLevelConfig with an EmptyHolder2 provider; both must be non-null, and the
 * settingsLogLevelProvider argument is kept in the logLevelProvider field.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class LogLevelConfig {

    public final DynamicLogLevelConfig config;

    public final EmptyHolder2 logLevelProvider;

    public LogLevelConfig(DynamicLogLevelConfig config, EmptyHolder2 settingsLogLevelProvider) {
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(settingsLogLevelProvider, "settingsLogLevelProvider");
        this.config = config;
        this.logLevelProvider = settingsLogLevelProvider;
    }
}
