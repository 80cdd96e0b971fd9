package app.session;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** SystemClock.elapsedRealtime in milliseconds: the session clock's time source. */
public final class RealtimeMillisSupplier extends Lambda implements Function0 {
    public static final RealtimeMillisSupplier INSTANCE = new RealtimeMillisSupplier();

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public RealtimeMillisSupplier() {
        super(0);
    }
}
