/*
 * Tracks whether the app has any started Activity by counting start and stop callbacks, and tells
 * listeners only when that count crosses between zero and one. register installs the callbacks
 * once per process, using the registered flag as its guard. The counter, the foregrounded flag and
 * the listener list are shared with every caller.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

// Foreground/background tracker based on ActivityLifecycleCallbacks.
internal object ForegroundStateTracker {

    @Volatile
    var registered = false
    @Volatile
    @JvmField var foregrounded = false // foregrounded true when at least one Activity is visible

    /**
     * Number of Activities between start and stop. The stop callback clamps it so it never drops
     * below zero.
     */
    val activityCount = AtomicInteger(0)
    val listeners = CopyOnWriteArrayList<ForegroundListener>()

    @JvmStatic
    fun register(application: Application) {
        if (registered) {
            Verbose.debugD("Already registered, skipping")
            return
        }
        application.registerActivityLifecycleCallbacks(ForegroundLifecycleCallbacks())
        registered = true
        Verbose.debugD("ForegroundStateTracker registered successfully")
    }

    private class ForegroundLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // getAndIncrement returns the old value, so only the 0 to 1 transition fires the
            // foreground event. A second Activity starting over a visible one sees 1 and stays
            // silent.
            if (activityCount.getAndIncrement() == 0) {
                Verbose.debugD("App entered foreground")
                foregrounded = true
                for (listener in listeners) {
                    listener.moveToForeground()
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Decrement without letting the counter go below zero
            val prevCount = activityCount.getAndUpdate { if (it > 0) it - 1 else 0 }
            // prevCount is the value before the update. With two started Activities, the first
            // stop sees 2 and does nothing, and the second sees 1 and reports background. A stop
            // arriving while the counter is already 0 also reports background again.
            if (prevCount <= 1) {
                Verbose.debugD("App entered background")
                foregrounded = false
                for (listener in listeners) {
                    listener.moveToBackground()
                }
            }
        }

        // No-op lifecycle callbacks
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
