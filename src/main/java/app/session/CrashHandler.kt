package app.session

import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The app's uncaught-exception handler while the SDK records: the exception becomes the session's
 * crash report, the session is stopped and saved with it (StopReason.CRASH), then the handler that
 * was there before gets the exception. With crash handling disabled in the config it only hands
 * the exception on.
 */
class CrashHandler(
    private val session: SessionStopper,
    private val configHolder: ConfigHolder,
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            if (configHolder.getConfig().isCrashHandlingEnabled) {
                val crashLog = UnhandledExceptionReport(throwable).toJson().toString()
                // The crashing thread waits until the session is saved (the stop runs on the IO
                // dispatcher), but no longer than a blocked main thread may last, so the app
                // never hangs on its way out.
                val stop = CoroutineScope(Dispatchers.IO).async { session.requestStop(false, crashLog, false, null) }
                runBlocking { withTimeoutOrNull(SAVE_LIMIT_MS) { stop.await() } }
            }
        } catch (e: Exception) {
            Verbose.debugE("Failed to save the crash report: ${e.message}")
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        /** How long the crashing thread waits for the session to be saved. */
        const val SAVE_LIMIT_MS = 5_000L

        /** Puts the handler in front of the app's own one; a second call keeps the installed one. */
        @JvmStatic
        fun install(session: SessionStopper, configHolder: ConfigHolder) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            if (current !is CrashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(session, configHolder, current))
            }
        }
    }
}
