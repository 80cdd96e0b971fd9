/*
 * Failure handler that ignores the Throwable it receives and sets the shared AtomicBoolean to
 * true. Repeated calls leave it true.
 */
package app.session;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SetFlagOnFailure extends Lambda implements Function1 {
    public final AtomicBoolean flag;

    public SetFlagOnFailure(AtomicBoolean flag) {
        super(1);
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        this.flag.set(true);
        return Unit.INSTANCE;
    }
}
