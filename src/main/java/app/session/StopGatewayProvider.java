package app.session;

import android.content.Context;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StopGatewayProvider extends Lambda implements Function0 {
    public final SessionManager3 owner;

    public StopGatewayProvider(SessionManager3 owner) {
        super(0);
        this.owner = owner;
    }

    /**
     * Returns the stored stopper when one exists. Otherwise it builds a new one on each call
     * without storing it, and throws if there is no context.
     */
    @Override
    public final Object invoke() {
        SessionManager3 manager = owner;
        SessionStopper stopper = manager.sessionStopper;
        if (stopper == null) {
            Context context = manager.context;
            if (context == null) {
                throw new IllegalArgumentException("SessionStopGateway requires non-null context");
            }
            return new SessionStopper(context, manager.stateMutex, manager.lifecycleManager);
        }
        return stopper;
    }
}
