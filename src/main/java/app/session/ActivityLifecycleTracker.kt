package app.session

import android.app.Activity
import android.os.Build
import android.os.Bundle
import app.util.ActivityHelper
import androidx.fragment.app.FragmentActivity
import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference

internal class ActivityLifecycleTracker(
    private val sessionRepository: SessionDataStore,
    private val fragmentUtils: FragmentUtils,
    private val screenTagManager: ScreenTagManager
) : LifecycleCallbacks {

    init {
        // Makes sure the shared ServiceLocator exists before any lifecycle callback runs, creating
        // and storing one on first use.
        with(ServiceLocator.instance ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance()).also {
            ServiceLocator.instance = it
        }) {
            AppStartTracker.getInstance()
        }

    }

    private var initialized = false



    fun getCoordinator(): ScreenTagger2 {
        val serviceLocator = ServiceLocator.instance ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance()).also {
            ServiceLocator.instance = it
        }
        return serviceLocator.getScreenTaggingCoordinator()
    }



    /**
     * Only FragmentActivity instances get fragment hooks. Failures are printed and never stop the
     * activity from being created.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        try {
            if (activity is FragmentActivity) {
                FragmentUtils.attachFragment(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * Remembers the activity in front (here and in ActivityHelper), and hands it to a start that waits for one (Checks.pending,
     * once). Below API 29 the framework has no post-resumed callback, so resume also does its work.
     */
    override fun onActivityResumed(activity: Activity) {
        ActivityHelper.registerActivity(activity)
        sessionRepository.activityRef = WeakReference(activity)
        Checks.pending?.let { start ->
            Checks.pending = null
            start(activity)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) onActivityPostResumed(activity)
    }
    /**
     * While a session runs (it has activity data), the activity in front gets the gesture
     * detectors and the window callback, as the one the session started on did; then it is tagged.
     */
    override fun onActivityPostResumed(activity: Activity) {
        try {
            sessionRepository.activityData?.let {
                it.setFocus(activity, true)
                ServiceLocator.getInstance().lifecycleRegistrar.wrapWindowCallback(activity)
            }
            tagResumed(activity)
        } catch (e: Exception) {
            Verbose.debugE("Error in coordinator.onActivityPostResumed: ${e.message}")
        }
    }

    /**
     * The active activity is set before auto-tagging so that tagging sees it. Errors are logged
     * and not rethrown.
     */
    fun tagResumed(activity: Activity) {
        try {
            val coordinator = getCoordinator()
            coordinator.setActiveActivity(activity)
            coordinator.triggerAutoTag2(activity, tagSource = TagSource.LIFECYCLE)
        } catch (e: Exception) {
            Verbose.debugE("Error in coordinator.onActivityPostResumed: ${e.message}")
        }
    }


    /**
     * Unlike the other callbacks, this one has no try/catch. Losing the activity ends the gestures
     * in progress (ActivityData.setFocus).
     */
    override fun onActivityPaused(activity: Activity) {
        screenTagManager.pauseQueue()
        sessionRepository.activityData?.setFocus(activity, false)
    }

    /**
     * The coordinator is told the activity is gone on stop. onActivityDestroyed here does nothing.
     */
    override fun onActivityStopped(activity: Activity) {
        try {
            val coordinator = getCoordinator()
            coordinator.onActivityDestroyed(activity)
        } catch (e: Exception) {
            Verbose.debugE("Error in coordinator.onActivityStopped: ${e.message}")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
