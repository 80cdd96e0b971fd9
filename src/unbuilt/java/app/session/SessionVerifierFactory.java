package app.session;

import b9.Function0;

import c9.Lambda;

/**
 * Factory function for creating SessionVerifier from its dependencies.
 * 
 */
public final class SessionVerifierFactory extends Lambda implements Function0 {
    public final SessionVerifier3 config;

    public SessionVerifierFactory(SessionVerifier3 config) {
        // Arity 0: invoke takes no arguments.
        super(0);
        this.config = config;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new verifier; a null field in config makes its constructor throw.
        return new SessionVerifier(
                config.context,
                config.uxConfigRepository,
            config.environmentProvider,
            config.apiServiceProvider,
            config.requestBuilder);
    }
}
