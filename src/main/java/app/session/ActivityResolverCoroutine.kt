/*
 * Finds an activity for the session by trying, in order, the activity passed in, the current
 * context from ActivityHelper, the first live entry in pendingEvents, and then activityRef. It
 * marks activityStarted before it searches. If every source is empty and the lifecycle callbacks
 * are an ActivityLifecycleTracker, it builds an ActivityLaunchHandler. It then either calls that
 * handler at once on an activity found by repeating the lookup, or parks it in Checks.pending.
 * When an activity is found, callers read the outcome through two shared Ref flags: foundFlag is
 * set, and resolvedFlag receives the awaitActivation result cast to Boolean.
 */
package app.session

import android.app.Activity
import com.uxcam.screenaction.log.Verbose
import kotlin.jvm.internal.Ref
import app.util.ActivityHelper

internal class ActivityResolverCoroutine(
    private val sessionManager: SessionManager3,
    private val activity: Activity?,
    private val foundFlag: Ref.BooleanRef,
    private val resolvedFlag: Ref.BooleanRef,
    private val listener: SessionContext
) {
    suspend fun run() {
            // The activityStarted check in the fallback branch below reads this flag, so it must
            // be set before that branch runs.
            sessionManager.sessionData.activityStarted.set(true)

            // Try to get activity from multiple sources
            var targetActivity: Activity? = activity  // Use provided activity if available

            if (targetActivity != null) {
                // Manual activity was provided
                Verbose.debugD("Using manual activity: ${targetActivity?.javaClass?.simpleName}")
            } else {
                val currentContext = ActivityHelper.currentContext()
                targetActivity = currentContext as? Activity

                if (targetActivity == null) {
                    // Current context is not an activity, try stack
                    targetActivity = sessionManager.sessionData.pendingEvents.toList().firstOrNull { it.get() != null }?.get()
                    if (targetActivity != null) {
                        Verbose.debugD("Using activity from stack: ${targetActivity?.javaClass?.simpleName}")
                    }
                } else {
                    Verbose.debugD("Using current context activity: ${targetActivity.javaClass.simpleName}")
                }
            }

            // Also try weak reference as fallback
            if (targetActivity == null) {
                targetActivity = sessionManager.sessionData.activityRef?.get()
            }

            // No activity yet: hand the listener to the lifecycle tracker, which calls it
            // now if an activity is available or keeps it pending otherwise
            if (targetActivity == null) {
                val callbacks = sessionManager.sessionData.lifecycleCallbacks
                // Only an ActivityLifecycleTracker gets the deferred handler. With any other
                // callback type, nothing is registered and both Ref flags keep their values.
                if (callbacks is ActivityLifecycleTracker) {
                    val onActivityReady = ActivityLaunchHandler(sessionManager, listener)
                    val coordinator = sessionManager
                    if (coordinator.sessionData.activityStarted.get()) {
                        val contextActivity = ActivityHelper.currentContext() as? Activity
                        // Repeats the same lookup order as above: current context activity, then
                        // the first live pending entry, then activityRef.
                        val readyActivity = contextActivity
                            ?: coordinator.sessionData.pendingEvents.toList()
                                .firstOrNull { it.get() != null }?.get()
                            ?: coordinator.sessionData.activityRef?.get()
                        if (readyActivity != null) {
                            onActivityReady(readyActivity)
                            // The notified flag is set only after the handler has actually run
                            // with an activity.
                            coordinator.sessionData.activityListenerNotified = true
                        } else {
                            // No activity is reachable yet, so the handler is stored for a later
                            // trigger.
                            Checks.pending = onActivityReady
                        }
                    } else {
                        Checks.pending = onActivityReady
                    }
                }
            }

            // This is reached only when one of the sources produced an activity. The
            // deferred-handler path leaves both flags untouched.
            if (targetActivity != null) {  // Non-null here
                foundFlag.element = true
                val act = targetActivity

                // Wait for lifecycle activation to complete
                resolvedFlag.element = sessionManager.awaitActivation(
                    listener,
                    act
                ) as Boolean
            }
    }
}
