/*
 * Lazily creates the process-wide CheckpointManager and publishes it through an AtomicReference,
 * so concurrent callers all receive the same instance.
 */
package app.session;

import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.internal.Intrinsics;

public abstract class SessionProvider2 {

    public static CheckpointManager getInstance() {
        AtomicReference INSTANCE = CheckpointManager.instance;
        CheckpointManager manager = (CheckpointManager)INSTANCE.get();
        if (manager == null) {
            CheckpointManager created = new CheckpointManager();
            // If another thread won the race, its instance is used and the one built here is
            // dropped.
            if (INSTANCE.compareAndSet(null, created)) {
                manager = created;
            } else {
                Object current = INSTANCE.get();
                Intrinsics.checkNotNull(current);
                manager = (CheckpointManager)current;
            }
        }
        return manager;
    }
}
