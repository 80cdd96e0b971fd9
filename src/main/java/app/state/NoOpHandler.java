package app.state;

import kotlin.jvm.functions.Function3;

final class NoOpHandler implements Function3 {
    public static final NoOpHandler INSTANCE = new NoOpHandler();

    @Override
    public final Void invoke(Object cause, Object value, Object token) {
        return null;
    }
}
