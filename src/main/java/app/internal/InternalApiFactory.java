package app.internal;

import app.api.InternalApiFacade;

/** Builds the API facade the locator keeps for cross-platform plug-ins. */
public final class InternalApiFactory {
    private InternalApiFactory() {}

    public static InternalApiFacade create() {
        return new DefaultInternalApiFacade();
    }
}
