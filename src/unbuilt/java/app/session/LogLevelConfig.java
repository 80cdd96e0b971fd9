package app.session;

import c9.l_2;

public final class LogLevelConfig {

    public final DynamicLogLevelConfig config;

    public final EmptyHolder2 logLevelProvider;

    /**
     * Only stores the two references; neither is read here.
     */
    public LogLevelConfig(DynamicLogLevelConfig config, EmptyHolder2 settingsLogLevelProvider) {
        l_2.e(config, "config");
        l_2.e(settingsLogLevelProvider, "settingsLogLevelProvider");
        this.config = config;
        this.logLevelProvider = settingsLogLevelProvider;
    }
}
