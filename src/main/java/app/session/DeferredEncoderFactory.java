package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeferredEncoderFactory extends Lambda implements Function0 {
    public final ServiceLocator owner;

    public DeferredEncoderFactory(ServiceLocator owner) {
        super(0);
        this.owner = owner;
    }

    /**
     * Builds a new GestureTracker on every call from the owner's current tracker, bridge and
     * settings.
     */
    @Override
    public final Object invoke() {
        return new GestureTracker(owner.getScreenActionModule().getScreenActionTracker(), owner.getRootViewsFinder(),
                owner.getGestureSettings());
    }
}
