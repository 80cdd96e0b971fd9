package app.session;

import android.content.Context;

public final class StopGatewayProvider extends c9.m_2 implements b9.a_2 {
    public final SessionManager owner;

    public StopGatewayProvider(SessionManager owner) {
        super(0);
        this.owner = owner;
    }

    /**
     * Returns the stored stopper when one exists. Otherwise it builds a new one on each call
     * without storing it, and throws if there is no context.
     */
    @Override
    public final Object invoke() {
        SessionManager manager = owner;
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
