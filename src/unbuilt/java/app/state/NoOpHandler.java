package app.state;

import b9.q_2;

final class NoOpHandler implements q_2 {
    public static final NoOpHandler INSTANCE = new NoOpHandler();

    @Override
    public final Void c(Object cause, Object value, Object token) {
        return null;
    }
}
