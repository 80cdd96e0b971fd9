package app.session;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ThreadSafeSingletonHolder {
    /**
     * Creates the instance lazily without locks: racing callers may each build a
     * ScreenVideoController2, but compareAndSet stores only the first one. The losers drop their
     * own instance and return the stored one, so the constructor can run more than once.
     */
    public static ScreenVideoController2 getInstance() {
        AtomicReference atomicReference = ScreenVideoController2.currentInstance;
        ScreenVideoController2 existing = (ScreenVideoController2) atomicReference.get();
        if (existing != null) {
            return existing;
        }
        ScreenVideoController2 created = new ScreenVideoController2();
        if (atomicReference.compareAndSet((Object) null, created)) {
            return created;
        }
        Object obj = atomicReference.get();
        kotlin.jvm.internal.Intrinsics.checkNotNull(obj);
        return (ScreenVideoController2) obj;
    }
}
