/*
 * Lazily creates one shared MemoryPressureListener, keeps it in MemoryPressureListener.instance
 * and registers it for component callbacks with the first Application passed in.
 */
package app.session;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppCallbacksRegistry {
    public static MemoryPressureListener getInstance(Application app) {
        Intrinsics.checkNotNullParameter(app, "app");
        MemoryPressureListener instance = MemoryPressureListener.instance;
        // Registration happens only on creation, so later calls return the stored listener without
        // registering it again.
        if (instance == null) {
            MemoryPressureListener instance2 = new MemoryPressureListener();
            MemoryPressureListener.instance = instance2;
            app.registerComponentCallbacks(instance2);
            instance = instance2;
        }
        return instance;
    }
}
