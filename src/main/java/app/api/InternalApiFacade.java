package app.api;

import app.data.ScreenAction;

/**
 * What the SDK's cross-platform plug-ins (Flutter, React Native) report through the native SDK:
 * the screen action of their last gesture, which the native views cannot resolve.
 */
public interface InternalApiFacade {
    ScreenAction getLastScreenAction();
}
