package app.background

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.session.LifecycleHandler
import app.session.PendingMarker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The process-lifecycle background signal (ProcessLifecycleOwner): the process moving to the
 * background (ON_STOP) or the foreground (ON_START) goes to a LifecycleHandler, as the
 * activity-counting ForegroundListener does.
 */
class AppInBackgroundObserver(sessionRepository: PendingMarker) : LifecycleEventObserver {
    private val handler = LifecycleHandler(sessionRepository, CoroutineScope(SupervisorJob() + Dispatchers.IO), SOURCE)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> handler.onForeground(SOURCE)
            Lifecycle.Event.ON_STOP -> handler.onBackground(SOURCE)
            else -> {}
        }
    }

    private companion object {
        const val SOURCE = "ProcessLifecycle"
    }
}
