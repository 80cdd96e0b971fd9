/*
 * Connects session tracking to the Android app's lifecycle. registerCallbacks installs an activity
 * lifecycle tracker and process-level background detection, and picks its path by whether the
 * manifest merges the androidx.startup InitializationProvider with the ProcessLifecycleInitializer
 * meta-data. When an activity becomes available, handleActivityAvailable does the per-activity
 * setup in a fixed order: it records the activity in a weak list, creates fresh ActivityData
 * focused on it, notifies the screen-tagging coordinator, wraps the window callback and attaches
 * fragment callbacks, then tags the activity as resumed and dispatches the start-session command.
 * SessionDataStore is the shared state: backgrounded guards registration, lifecycleCallbacks holds
 * the tracker, and activityData must exist before the window is wrapped.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.util.Log
import android.view.Window
import androidx.fragment.app.FragmentActivity
import app.util.ActivityHelper
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers

class LifecycleRegistrar(
    val sessionRepository: SessionDataStore,
    val fragmentUtils: FragmentUtils,
    val screenTagManager: ScreenTagManager,
) {
    /**
     * Sends StartSessionCommand only when the data model config is enabled, and blocks the calling
     * thread until handleEvent finishes on the Default dispatcher.
     */
    fun startSessionCommand() {
        val dbManager = ServiceLocator.getInstance().dbManager
        val commandsEnabled = DataModelConfig.enabled
        if (commandsEnabled) {
            runBlocking(Dispatchers.Default) {
                dbManager.handleEvent(StartSessionCommand)
            }
        }
    }

    /** Runs the context phase's tasks: the callbacks that follow the app's activities and background. */
    fun runContextTasks() = registerCallbacks()

    /**
     * Writes a debug line with the simple class name of the given object, as a trace marker
     * between registration steps.
     */
    private fun logTag(owner: Any) = Verbose.debugD("[LIFECYCLE_REGISTRAR] ${owner.javaClass.simpleName}")

    /**
     * The repository's backgrounded flag works as a one-shot guard, so repeated calls register
     * callbacks once until something clears the flag.
     */
    fun registerCallbacks() {
        val app = ActivityHelper.getApplicationContext() as Application
        if (!sessionRepository.backgrounded) {
            sessionRepository.backgrounded = true
            Verbose.debugD("UXApplicationCallback registered")

            // True only when the manifest declares InitializationProvider and its meta-data
            // contains the ProcessLifecycleInitializer key; a null provider list or null meta-data
            // gives false.
            val isProviderInitialised: Boolean =
                try {
                    val pm = app.packageManager
                    val ai = app.packageName
                    pm
                        .getPackageInfo(ai, PackageManager.GET_PROVIDERS)
                        .providers
                        ?.any { provider ->
                            provider.name == "androidx.startup.InitializationProvider" &&
                                pm
                                    .getProviderInfo(
                                        ComponentName(ai, provider.name),
                                        PackageManager.GET_META_DATA,
                                    ).metaData
                                    ?.containsKey("androidx.lifecycle.ProcessLifecycleInitializer")
                                ?: false
                        } ?: false
                } catch (e: PackageManager.NameNotFoundException) {
                    // If the package info cannot be found, the provider is treated as absent and
                    // the direct-initialization path below is used.
                    Log.d("StartupProviderChecker", "androidx.startup.InitializationProvider not found.")
                    false
                }

            // When the startup initializer is present, only the activity tracker and the process
            // lifecycle observer are registered.
            if (isProviderInitialised) {
                logTag(this)

                // The tracker is stored in the repository before registration so that
                // handleActivityAvailable can later cast it back and call tagResumed.
                val callbacks = ActivityLifecycleTracker(sessionRepository, fragmentUtils, screenTagManager)
                sessionRepository.lifecycleCallbacks = callbacks
                app.registerActivityLifecycleCallbacks(callbacks)

                LifecycleCompat.registerLifecycleObserver(sessionRepository)
            } else {
                // Fallback path: besides the same activity tracker, a ForegroundListener becomes
                // the primary background signal, and the lifecycle observer is tried as a
                // secondary one.
                Verbose.debugI("androidx.lifecycle.ProcessLifecycleInitializer not found, attempting direct initialization.\n" +
                    "For improved app lifecycle detection, Please ensure that you have:\n" +
                    "<provider\n" +
                    "    android:name=\"androidx.startup.InitializationProvider\"\n" +
                    "    android:authorities=\"$\\{applicationId}.androidx-startup\"\n" +
                    "    tools:node=\"merge\" >\n" +
                    "    <meta-data\n" +
                    "        android:name=\"androidx.lifecycle.ProcessLifecycleInitializer\"\n" +
                    "        android:value=\"androidx.startup\"/>\n" +
                    "</provider>\n" +
                    "under InitializationProvider in your AndroidManifest.xml")

                Verbose.debugI("UXCam 3.8.13[630] : session data sent successfully")

                logTag(this)
                val callbacks = ActivityLifecycleTracker(sessionRepository, fragmentUtils, screenTagManager)
                sessionRepository.lifecycleCallbacks = callbacks
                app.registerActivityLifecycleCallbacks(callbacks)

                logTag(this)

                Verbose.debugI(
                    "Registering ActivityCountingBackgroundObserver (primary) + ProcessLifecycleOwner (secondary) for background detection",
                )
                // The backgrounded guard above keeps this to one listener added per registration
                // pass on the shared listeners collection.
                val mm = ForegroundListener(sessionRepository)
                ForegroundStateTracker.listeners.add(mm)
                Verbose.debugD(")")
                logTag(this)
                Verbose.debugD("✓ ActivityCountingBackgroundObserver registered as primary mechanism")
                // registerLifecycleObserver reports whether it registered; either false or a
                // thrown exception leaves the ForegroundListener as the only background detector.
                try {
                    val registered = LifecycleCompat.registerLifecycleObserver(sessionRepository)
                    logTag(this)
                    if (registered) {
                        logTag(this)
                        Verbose.debugD("✓ ProcessLifecycleOwner registered as secondary mechanism")
                    } else {
                        logTag(this)
                        Verbose.debugI(
                            "ProcessLifecycleOwner not available, ActivityCountingBackgroundObserver will handle all background detection",
                        )
                    }
                } catch (e: Exception) {
                    logTag(this)
                    Verbose.debugW(
                        "ProcessLifecycleOwner initialization failed, activity counting observer will handle all background detection: ${e.message}",
                    )
                }
                logTag(this)
            }
        }
    }

    /**
     * Keeps a deduplicated list of weakly held activities in pendingEvents, compared by equality
     * against each referent, so destroyed activities can still be collected.
     */
    fun trackActivity(activity: Activity?) {
        // Stop if the activity is already present in the list
        sessionRepository.pendingEvents.forEach {
            // A cleared reference yields null here, which matches only when the given activity is
            // also null.
            val tracker = it.get()
            if (tracker == activity) return
        }
        // if not add it to the list
        if (activity != null) {
            sessionRepository.pendingEvents.add(WeakReference(activity))
        }
        Verbose.debugD("added :" + activity!!.javaClass.simpleName)
    }

    /**
     * Installs a WindowCallbackWrapper carrying the current activityData and the screen-tagging
     * coordinator; returns without change when activityData is null.
     */
    fun wrapWindowCallback(activity: Activity?) {
        val window = activity!!.window
        val currentCallback = window.callback
        val activityData = sessionRepository.activityData
        if (activityData == null) {
            return
        }

        val existingTagger = ServiceLocator.getInstance().getScreenTaggingCoordinator()

        // If the window already holds a wrapper, its inner delegate is wrapped again, so repeated
        // calls do not stack wrappers around the original callback.
        val callback: Window.Callback =
            if (currentCallback is WindowCallbackWrapper) {
                WindowCallbackWrapper(
                    currentCallback.delegate,
                    activityData,
                    activity,
                    existingTagger,
                )
            } else {
                WindowCallbackWrapper(
                    currentCallback,
                    activityData,
                    activity,
                    existingTagger,
                )
            }

        window.callback = callback
    }

    /**
     * Initialize gesture detectors only when an activity is available
     */
    private fun initGestureDetectors(activity: Activity) {
        // Fetching the capture telemetry from the service locator is the whole initialization
        // step; any exception is logged as a warning and not propagated.
        try {
            // Initialize cancel service first
            ServiceLocator.getInstance().getCaptureTelemetry()

            Verbose.debugD("Gesture detectors initialized for ${activity.javaClass.simpleName}")
        } catch (e: Exception) {
            Verbose.debugW("Failed to initialize gesture detectors: ${e.message}")
        }
    }

    /**
     * Execute all activity-dependent tasks
     */
    fun handleActivityAvailable(activity: Activity) {
        // Order matters here: activityData is created before wrapWindowCallback, which skips
        // without it, and tagResumed runs only if registerCallbacks already stored the tracker. An
        // exception outside the inner try blocks aborts the remaining steps and is logged as an
        // error.
        try {
            Verbose.debugD("Executing activity-dependent tasks")

            trackActivity(activity)
            ActivityHelper.registerActivity(activity)

            // Initialize activity data
            sessionRepository.activityData = ActivityData()
            // Each call replaces any previous ActivityData with a new one focused on this
            // activity.
            sessionRepository.activityData?.let {
                it.setFocus(activity, true)
            }

            // Coordinator errors are contained so the window and fragment hooks are still
            // installed.
            try {
                ServiceLocator.getInstance().getScreenTaggingCoordinator().onActivityAvailable(activity)
            } catch (e: Exception) {
                Verbose.debugW("Error in coordinator.onActivityAvailable: ${e.message}")
            }

            initGestureDetectors(activity)

            // this will wrap the window callback of the activity
            wrapWindowCallback(activity)

            // this will attach fragment callback to activity
            try {
                // Fragment callbacks can only be attached to a FragmentActivity; plain activities
                // skip this step.
                if (activity is FragmentActivity) {
                    FragmentUtils.attachFragment(activity)
                }
            } catch (e: Exception) {
                Verbose.debugW("Failed to attach fragment: ${e.message}")
            }

            (sessionRepository.lifecycleCallbacks as? ActivityLifecycleTracker)?.let { callbacks ->
                callbacks.tagResumed(activity)
            }

            // Blocks until the start command is handled; stopRequested is cleared afterwards, so
            // the session is no longer marked for stopping.
            startSessionCommand()

            // Reset any termination state
            sessionRepository.stopRequested = false
        } catch (e: Exception) {
            Verbose.debugE("Failed to execute activity-dependent tasks: ${e.message}")
        }
    }
}
