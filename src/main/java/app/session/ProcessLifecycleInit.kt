/*
 * Registers an AppInBackgroundObserver on the process-wide lifecycle from ProcessLifecycleOwner,
 * always on the main thread. registerObserver checks the calling thread first. On the main looper
 * it registers at once, logs the lifecycle state, and rethrows any failure. On another thread it
 * posts registerObserverOnHandler to a main-looper Handler and returns before registration has
 * happened. Failures in that posted path are only logged, so a background caller never learns that
 * registration failed. Each call builds a new observer, so repeated calls add further observers.
 */
package app.session

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.background.AppInBackgroundObserver
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose

object ProcessLifecycleInit {
    
    /** Register app background detection via ProcessLifecycleOwner */
    fun registerObserver(sessionRepository: PendingMarker) {
        val currentThread = Thread.currentThread().name
        // A thread with no looper gets null here and counts as not main.
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] registerObserver() called from thread: $currentThread, isMainThread: $isMainThread")
        
        Verbose.debugD("Attempting to register AppInBackgroundObserver")
        
        // LifecycleRegistry accepts addObserver only on the main thread, which is why the off-main
        // path posts the work instead of calling it.
        if (isMainThread) {
            // Already on Main thread, register immediately; failures are logged and rethrown
            try {
                Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] On Main thread, registering observer synchronously")
                val processLifecycleOwner = ProcessLifecycleOwner.get()
                Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] Got ProcessLifecycleOwner: $processLifecycleOwner")
                
                val lifecycle = processLifecycleOwner.lifecycle
                Verbose.debugD("ProcessLifecycleInit[OBSERVER_REG] Got lifecycle: $lifecycle, current state: ${lifecycle.currentState}")
                
                val observer = AppInBackgroundObserver(sessionRepository)
                Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] Created observer: $observer")
                
                // LifecycleRegistry brings a new observer up to the lifecycle's current state, so
                // events already passed are delivered to it right away.
                lifecycle.addObserver(observer)
                Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] ✓ Observer registered successfully (synchronous)")
                Verbose.debugD("AppInBackgroundObserver registered successfully")
                
                // VALIDATE ProcessLifecycleOwner state after registration
                val currentState = lifecycle.currentState
                // The state is read after registration. INITIALIZED only triggers the warning
                // logs, and the observer stays registered.
                if (currentState == Lifecycle.State.INITIALIZED) {
                    val warnMsg = """
ProcessLifecycleInit[OBSERVER_REG] ⚠️ WARNING: ProcessLifecycleOwner is in INITIALIZED state!
This means activities haven't triggered lifecycle transitions yet.
ProcessLifecycleOwner will NOT detect background transitions until state >= STARTED.

Possible causes:
1. Observer registered before activities started (normal during early init)
2. Activities started before ProcessLifecycleOwner initialization (race condition)
3. ReportFragment not injected into activities

Impact: ProcessLifecycleOwner.onStop() will NOT be called when app backgrounds.
Solution: ActivityCountingBackgroundObserver should be used as primary mechanism.
                    """.trimIndent()
                    Verbose.w(warnMsg)
                    Verbose.debugW("ProcessLifecycleOwner in INITIALIZED state - may not work for background detection")
                } else {
                    Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] ProcessLifecycleOwner state is $currentState (healthy)")
                    Verbose.debugD("ProcessLifecycleOwner state: $currentState")
                }
            } catch (e: Exception) {
                Verbose.debugE("ProcessLifecycleInit[OBSERVER_REG] ✗ Failed to register observer synchronously ${e})")
                Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Failed to register AppInBackgroundObserver: ")))
                // The exception is rethrown, so a main-thread caller sees the failure directly.
                throw e
            }
        } else {
            // Not on Main thread, post registration to Main handler
            Verbose.debugD("ProcessLifecycleInit[OBSERVER_REG] Not on Main thread, posting registration to Main handler")
            try {
                val handler = Handler(Looper.getMainLooper())
                // The lambda runs later on the main looper, after registerObserver has already
                // returned.
                handler.post {
                    registerObserverOnHandler(sessionRepository)
                }
                Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] Registration posted to Main handler successfully")
            } catch (e: Exception) {
                Verbose.debugE("ProcessLifecycleInit [OBSERVER_REG] ✗ Failed to post registration to Main handler ${e}")
                Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Failed to post observer registration: ")))
                // This rethrow covers only a failure to post, not a failure of the registration
                // itself.
                throw e
            }
        }
    }
    
    /**
     * Does the same registration as the synchronous path but skips the state check, and it catches
     * every exception so none escapes into the main looper.
     */
    private fun registerObserverOnHandler(sessionRepository: PendingMarker) {
        try {
            Verbose.debugD("ProcessLifecycleInit[OBSERVER_REG] Handler executing on thread: ${Thread.currentThread().name}")
            val processLifecycleOwner = ProcessLifecycleOwner.get()
            processLifecycleOwner.lifecycle.addObserver(AppInBackgroundObserver(sessionRepository))
            Verbose.debugD("ProcessLifecycleInit [OBSERVER_REG] ✓ Observer registered successfully (async via Handler)")
            Verbose.debugD("AppInBackgroundObserver registered successfully (async)")
        } catch (e: Exception) {
            Verbose.debugE("ProcessLifecycleInit [OBSERVER_REG] ✗ Failed to register observer in Handler ${e}")
            Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Failed to register AppInBackgroundObserver (async): ")))
        }
    }
}
