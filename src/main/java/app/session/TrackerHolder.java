/*
 * Lazily builds the shared ServiceLocator from the app context and the screen action module. It
 * stores the locator in a static field, so later calls return the same instance.
 */
package app.session;

import app.screenaction.module.ScreenActionModule;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.core.AppContext;

public final class TrackerHolder extends Lambda implements Function0 {

    /**
     * Holds no state of its own, so one shared instance serves every caller.
     */
    public static final TrackerHolder INSTANCE = new TrackerHolder();

    public TrackerHolder() {
        super(0);
    }

    /**
     * Creates the shared ServiceLocator on first use and returns it.
     * @return ServiceLocator
     */
    @Override
    public Object invoke() {
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
        }
        return ServiceLocator.instance;
    }
}
