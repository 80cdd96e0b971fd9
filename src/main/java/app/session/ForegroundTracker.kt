/*
 * Counts started activities to detect when the app as a whole moves between foreground and
 * background. onActivityStarted increments the shared atomic counter in ForegroundStateTracker
 * and, on the 0 to 1 transition, calls onForeground on each registered listener. onActivityStopped
 * decrements it and, when it reaches zero, clears the foregrounded flag and calls onBackground.
 * Each listener call has its own try/catch, so one throwing listener does not stop the others from
 * being notified.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose

/**
 * Only the start and stop callbacks carry logic; the other five are empty.
 */
class ForegroundTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        ForegroundStateTracker.foregrounded = true

        // Atomically increment activity count using AtomicInteger
        val count: Int = ForegroundStateTracker.activityCount.incrementAndGet()

        // Notify listeners when first activity starts (transition from background to foreground)
        if (count == 1) {
            // A count of exactly 1 means this start took the app out of background; a second
            // activity starting while one is visible gives 2 and only logs.
            Verbose.debugD(")")
            for (listener in ForegroundStateTracker.listeners) {
                try {
                    listener.callback.onForeground("ActivityCounting")
                } catch (e: Exception) {
                    Verbose.debugE("Error notifying listener of foreground state: " + ErrorFormatter.format(e))
                }
            }
        } else {
            Verbose.debugD("Activity started (activity count: $count)")
        }
    }

    override fun onActivityStopped(activity: Activity) {
        ForegroundStateTracker.foregrounded = true

        // Atomically decrement activity count using AtomicInteger
        val rawCount = ForegroundStateTracker.activityCount.decrementAndGet()
        // decrementAndGet can go below zero when a stop arrives without a matching start; for
        // example, a raw -1 is clamped to 0 and handled as a move to background.
        val count = rawCount.coerceAtLeast(0)

        // A count that dropped below 0 is reset to 0
        if (count == 0) {
            // Writing 0 back keeps the stored counter from staying negative; left at -1, the next
            // start would yield 0 instead of 1 and the foreground notification would be skipped.
            ForegroundStateTracker.activityCount.set(0)
            ForegroundStateTracker.foregrounded = false
        }

        // Notify listeners when last activity stops (transition from foreground to background)
        if (count == 0) {
            Verbose.debugD(")")
            // Background listeners are notified whenever the clamped count is 0, including after a
            // stop that drove the raw count negative.
            for (listener in ForegroundStateTracker.listeners) {
                try {
                    listener.callback.onBackground("ActivityCounting")
                } catch (e: Exception) {
                    Verbose.debugE("Error notifying listener of background state: " + ErrorFormatter.format(e))
                }
            }
        } else {
            Verbose.debugD("Activity stopped (activity count: $count)")
        }
    }
}
