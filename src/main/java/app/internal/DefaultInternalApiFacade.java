package app.internal;

import app.api.InternalApiFacade;
import app.data.ScreenAction;

/** Keeps the last screen action a cross-platform plug-in reported. */
public final class DefaultInternalApiFacade implements InternalApiFacade {
    private volatile ScreenAction lastScreenAction;

    @Override
    public ScreenAction getLastScreenAction() {
        return lastScreenAction;
    }

    @Override
    public void setLastScreenAction(ScreenAction screenAction) {
        this.lastScreenAction = screenAction;
    }
}
