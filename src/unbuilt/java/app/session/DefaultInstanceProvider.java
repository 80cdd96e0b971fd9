package app.session;

/**
 * invoke builds a new ScreenVideoController on every call; only the factory itself is shared.
 */
public final class DefaultInstanceProvider extends c9.m_2 implements b9.a_2 {
    public static final DefaultInstanceProvider INSTANCE = new DefaultInstanceProvider();

    public DefaultInstanceProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new ScreenVideoController();
    }
}
