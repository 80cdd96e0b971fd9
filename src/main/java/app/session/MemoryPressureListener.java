/*
 * Relays system memory callbacks to every registered pool handler, asking each handler's delegate
 * to release its resources. A failure in one release is logged and the loop moves on to the next
 * handler.
 */
package app.session;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MemoryPressureListener implements ComponentCallbacks2 {
    public static volatile MemoryPressureListener instance;
    /**
     * Copy-on-write, so handlers can be added or removed while a callback iterates; each loop
     * walks a snapshot taken when it starts.
     */
    public final CopyOnWriteArrayList pools = new CopyOnWriteArrayList<>();

    public MemoryPressureListener() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newConfig, "newConfig");
    }

    @Override
    public void onLowMemory() {
        Iterator<PoolMemoryHandler> iterator = pools.iterator();
        while (iterator.hasNext()) {
            PoolMemoryHandler next = iterator.next();
            // Throws NullPointerException for a null entry before any release is tried.
            next.getClass();
            PoolMemoryHandler.log("Releasing pooled resources due to low memory");
            try {
                next.delegate.release();
            } catch (Exception e) {
                PoolMemoryHandler.log("Resource pool release failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Iterator<PoolMemoryHandler> iterator = pools.iterator();
        while (iterator.hasNext()) {
            PoolMemoryHandler next = iterator.next();
            next.getClass();
            // Releases on TRIM_MEMORY_RUNNING_LOW (10), RUNNING_CRITICAL (15), BACKGROUND (40),
            // MODERATE (60) and COMPLETE (80); levels such as 5 or 20 leave the pools untouched.
            if (level == 10 || level == 15 || level == 40 || level == 60 || level == 80) {
                PoolMemoryHandler.log("Releasing pooled resources due to trim level=" + level);
                try {
                    next.delegate.release();
                } catch (Exception e) {
                    PoolMemoryHandler.log("Resource pool release failed: " + e.getMessage());
                }
            }
        }
    }
}
