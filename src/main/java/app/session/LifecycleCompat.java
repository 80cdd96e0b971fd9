/*
 * Registers a repository as a process lifecycle observer through reflection, but only when the
 * lazily computed availability flag is true. Every failure is logged and reported as false instead
 * of thrown.
 */
package app.session;

import android.util.Log;

import com.uxcam.start.ProcessLifecycleInitializer;

public abstract class LifecycleCompat {
    /**
     * Computed once on first access to its value, then reused by every later call.
     */
    public static final kotlin.Lazy availability = kotlin.LazyKt.lazy(LifecycleAvailabilityCheck.instance);

    public static boolean registerLifecycleObserver(PendingMarker sessionRepository) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionRepository, "sessionRepository");

        if (!((Boolean) availability.getValue())) {
            return false;
        }

        try {
            // lets the ClassNotFoundException handler below compile
            if (false) {
                throw (ClassNotFoundException) null;
            }
            java.lang.reflect.Method registerMethod = ProcessLifecycleInitializer.class.getDeclaredMethod(
                    "registerObserver",
                    PendingMarker.class
            );
            // The null receiver means registerObserver is invoked as a static method; anything it
            // throws arrives wrapped and lands in the Exception handler.
            registerMethod.invoke(null, sessionRepository);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e("Recorder.LifecycleCompat", "ProcessLifecycleInitializer class not found - this should not happen", e);
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("Recorder.LifecycleCompat", "registerObserver method not found - this should not happen", e);
            return false;
        } catch (Exception e) {
            Log.e("Recorder.LifecycleCompat", "Failed to initialize ProcessLifecycleOwner observer", e);
            return false;
        } catch (NoClassDefFoundError e) {
            Log.w("Recorder.LifecycleCompat", "ProcessLifecycleOwner became unavailable at initialization time", e);
            return false;
        }
    }
}
