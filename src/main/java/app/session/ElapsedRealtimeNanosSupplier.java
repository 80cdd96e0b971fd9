/*
 * Zero-argument function returning SystemClock.elapsedRealtimeNanos as a boxed Long, a monotonic
 * clock that keeps counting through device sleep; shared as INSTANCE.
 */
package app.session;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedRealtimeNanosSupplier extends Lambda implements Function0 {
    public static final ElapsedRealtimeNanosSupplier INSTANCE = new ElapsedRealtimeNanosSupplier();

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtimeNanos());
    }

    public ElapsedRealtimeNanosSupplier() {
        super(0);
    }
}
