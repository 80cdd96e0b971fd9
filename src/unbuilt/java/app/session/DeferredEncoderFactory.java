package app.session;

public final class DeferredEncoderFactory extends c9.m_2 implements b9.a_2 {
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
        return new GestureTracker(owner.screenActionModule.getScreenActionTracker(), owner.getScreenBridge(),
                owner.getGestureSettings());
    }
}
