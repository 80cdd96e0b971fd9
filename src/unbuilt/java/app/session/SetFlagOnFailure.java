package app.session;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ignores the throwable; any invocation sets the flag to true.
 */
public final class SetFlagOnFailure extends c9.m_2 implements b9.l_2 {
    public final AtomicBoolean flag;

    public SetFlagOnFailure(AtomicBoolean flag) {
        super(1);
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        this.flag.set(true);
        return O8.x_2.a;
    }
}
