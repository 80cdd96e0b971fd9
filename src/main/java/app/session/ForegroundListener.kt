package app.session

import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The activity-counting background signal: ForegroundStateTracker calls it when the app's first
 * activity starts and when its last one stops, and it hands both to its LifecycleHandler, which
 * stops the session on background and resumes or restarts it on foreground.
 */
class ForegroundListener(sessionRepository: PendingMarker) {
    @JvmField
    internal val callback = LifecycleHandler(
        sessionRepository,
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
        SOURCE
    )

    fun moveToForeground() = callback.onForeground(SOURCE)

    fun moveToBackground() = callback.onBackground(SOURCE)

    companion object {
        private const val SOURCE = "ActivityCounting"

        /**
         * The public pause: from now on the session clock counts a pause (frames are held back while
         * SessionDataStore.recordingPaused is set).
         */
        @JvmStatic
        fun pause(controller: Any?) {
            Verbose.debugD("[PAUSE] Recording paused (recording=${controller != null})", Verbose.LogTag.SCREEN_RECORDING)
            val clock = ServiceLocator.getInstance().stateHolder
            if (clock.running && clock.pausedSince <= 0L) {
                clock.pausedSince = (clock.realtimeProvider.invoke() as Number).toLong()
            }
        }

        /** Ends the public pause: its whole span is added to the clock's paused total. */
        @JvmStatic
        fun resume(controller: Any?) {
            Verbose.debugD("[PAUSE] Recording resumed (recording=${controller != null})", Verbose.LogTag.SCREEN_RECORDING)
            LifecycleHandler.deductPausedDuration(0)
        }
    }
}
