/*
 * Posted to the main thread by the registry's detach listener when a detach callback arrives on
 * another thread. It drops the detached view from every per-root auto map and from the
 * attach-tracking map, and leaves manual and ignored records in place.
 */
package app.autofill;

import android.view.View;

import java.util.Iterator;
import java.util.WeakHashMap;

public final class DetachCleanupTask implements Runnable {
    final SensitiveViewRegistryImpl registry;
    final View view;

    public DetachCleanupTask(SensitiveViewRegistryImpl registry, View view) {
        this.registry = registry;
        this.view = view;
    }

    @Override
    public final void run() {
        Iterator iterator = registry.getAutoViews(registry).values().iterator();
        while (iterator.hasNext()) {
            ((WeakHashMap) iterator.next()).remove(view);
        }
        registry.getAttachTracked(registry).remove(view);
    }
}
