package app.internal;

import app.api.InternalApiFacade;
import app.data.ScreenAction;

/** The last screen action a cross-platform plug-in reported; none reports one here, so it stays null. */
public final class DefaultInternalApiFacade implements InternalApiFacade {
    private volatile ScreenAction lastScreenAction;

    @Override
    public ScreenAction getLastScreenAction() {
        return lastScreenAction;
    }
}
