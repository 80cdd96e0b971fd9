/*
 * Routes activity resume events into the session components through default methods that treat the
 * implementer as an ActivityLifecycleDelegate. onActivityResumed records the screen name and
 * fragment manager and registers the activity with the coordinator below API 29. On the first
 * resume it only remembers the activity; later resumes go to handleActivityResumed, which lazily
 * builds SessionComponents and a ResumeHandler and attaches the activity.
 */
package app.session

import android.app.Activity
import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.core.SdkCore
import app.settings.SettingsStore
import app.util.ActivityHooks
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference

/**
 * Receives activity resume events and forwards them to the session components.
 */
public interface ActivityResumeTracker {
    /**
     * Called when an activity resumes.
     *
     * @param activity The activity that resumed
     */
    public fun onActivityResumed(activity: Activity) {
        // Any implementer that is not an ActivityLifecycleDelegate makes this cast throw
        // ClassCastException.
        val delegate = this as ActivityLifecycleDelegate
        val screenTracker = delegate.screenTracker
        val simpleName = activity.javaClass.simpleName
        screenTracker.screenNameState.activityName = simpleName
        if (activity is FragmentActivity) {
            screenTracker.fragmentManager = activity.supportFragmentManager
        }
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt < 29) {
            // The registry keys the activity by identity hash code and holds it only weakly, so it
            // does not keep the activity alive; failures are logged and resume handling continues.
            try {
                val coordinator = delegate.coordinator as ActivityCoordinator
                val registry = coordinator.activityRegistry
                registry.activityIds.add(System.identityHashCode(activity))
                registry.currentActivity = WeakReference(activity)
                if (sdkInt < 29) {
                    coordinator.onActivityChanged(activity, ActivityEventSource.LIFECYCLE)
                }
            } catch (e: Exception) {
                Verbose.debugE("Error in coordinator.onActivityResumed: ${e.message}")
            }
        }
        // isFirstResume is cleared here, so only the very first resume skips
        // handleActivityResumed.
        if (delegate.isFirstResume) {
            // The first resume only remembers the activity
            delegate.isFirstResume = false
            (delegate.sessionState as SessionStateImpl).currentActivity = WeakReference(activity)
        } else {
            handleActivityResumed(activity)
        }
    }

    /**
     * Forwards a resumed activity to the session components once the session has started.
     *
     * @param activity The activity that resumed
     */
    public fun handleActivityResumed(activity: Activity) {
        val delegate = this as ActivityLifecycleDelegate
        ActivityHooks.onResume(activity)
        // Until isStarted is set, resumes only update the weakly held current activity.
        if (!(delegate.sessionState as SessionStateImpl).isStarted.get()) {
            // Session not started yet: only remember the activity
            (delegate.sessionState as SessionStateImpl).currentActivity = WeakReference(activity)
            return
        }
        val sessionState = delegate.sessionState as SessionStateImpl
        // The flag makes onFirstActivity fire at most once for this session state, and only after
        // the session has started.
        if (!sessionState.firstActivityNotified) {
            ActivityCallbacks.onFirstActivity?.invoke(activity)
            sessionState.firstActivityNotified = true
        }
        // SessionComponents and its ResumeHandler are built on first need and reused by later
        // resumes.
        if (SessionComponents.instance == null) {
            SessionComponents.instance = SessionComponents(SdkCore.getInstance(), SettingsStore.getInstance())
        }
        val components = SessionComponents.instance!!
        if (components.resumeHandler == null) {
            components.resumeHandler =
                ResumeHandler(components.sessionState(), components.screenCapture(), components.screenTracker()!!)
        }
        val resumeHandler = components.resumeHandler!!
        // Any exception from attaching or registering is printed and swallowed, so a failing step
        // skips the remaining steps for this resume.
        try {
            resumeHandler.attach(activity)
            ResumeHandler.reset()
            ActivityHooks.onResume(activity)
            (resumeHandler.sessionState as SessionStateImpl).addListener(ScreenListener())
            if ((resumeHandler.sessionState as SessionStateImpl).activeScreen != null) {
                ScreenListener.refresh(activity, false)
            }
            ResumeHandler.registerActivity(activity)
            resumeHandler.onActivityResumed(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
