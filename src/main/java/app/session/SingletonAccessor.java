/*
 * Builds the shared ServiceLocator from the app context and screen action module singletons on the
 * first call, and returns that stored instance afterwards.
 */
package app.session;

import app.core.AppContext;
import kotlin.jvm.internal.Intrinsics;
import app.screenaction.module.ScreenActionModule;

public abstract class SingletonAccessor {

    /**
     * Returns the shared instance, creating it on first use
     */
    public static ServiceLocator getInstance() {
        // Only a null static field triggers construction; later calls reuse the stored object.
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(
                    AppContext.Companion.getInstance(),
                    ScreenActionModule.Companion.getInstance()
            );
        }
        ServiceLocator locator = ServiceLocator.instance;
        Intrinsics.checkNotNull(locator);
        return locator;
    }
}
