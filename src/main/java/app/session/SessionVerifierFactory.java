/*
 * Zero-argument Kotlin function that builds a fresh SessionVerifier on every invoke, reading the
 * settings fields at the time of that call.
 */
package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory function for creating SessionVerifier from its dependencies.
 * 
 */
public final class SessionVerifierFactory extends Lambda implements Function0 {
    public final SettingsRepository config;

    public SessionVerifierFactory(SettingsRepository config) {
        // Arity 0 matches Function0.
        super(0);
        this.config = config;
    }

    @Override
    public final Object invoke() {
        return new SessionVerifier(
                config.context,
                config.uxConfigRepository,
            config.defaultEnvironmentProvider,
            config.apiServiceProvider,
            config.requestBuilder);
    }
}
