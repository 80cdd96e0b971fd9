package app.orientation

import android.app.Activity
import android.os.SystemClock
import app.session.AnrWatchdog
import app.session.CrashHandler
import app.session.ScreenVideoController
import app.session.ScreenVideoController2
import app.session.ServiceLocator
import app.session.ServiceStartJob
import app.session.SessionContext
import app.session.SessionData
import app.session.SessionFileCreator
import app.session.SessionProvider2
import app.session.StatusListener
import app.session.ThreadSafeSingletonHolder
import app.session.UploadManager
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.io.IOException
import org.json.JSONObject

/**
 * The service side of the running session: it holds the session's context once its service
 * starts, starts and stops what records it, and keeps the session's clock.
 */
class Keys {
    @JvmField
    var sessionContext: SessionContext? = null

    /** Context phase: a new session is being set up; the service side has nothing to prepare. */
    fun prepareContext() {
    }

    /** Activity phase: the activity the session records; the service side keeps nothing of it. */
    fun attachActivity(activity: Activity) {
    }

    /**
     * Starts the session's service with its context. With rollback the start made for this
     * context is undone instead (the lifecycle refused it).
     */
    fun configureService(sessionContext: SessionContext, customFrameFilter: String, rollback: Boolean, onServiceReady: Runnable?) {
        if (rollback) {
            Verbose.debugD("[SERVICE_ROLLBACK] local=${sessionContext.localSessionId}", Verbose.LogTag.SCREEN_RECORDING)
            if (this.sessionContext?.localSessionId == sessionContext.localSessionId) {
                this.sessionContext = null
                anrWatchdog?.interrupt()
                anrWatchdog = null
                DataModelConfig.sessionId = null
                DataModelConfig.isRecording = false
            }
            return
        }
        DataModelConfig.sessionId = sessionContext.localSessionId
        DataModelConfig.isRecording = true
        ServiceStartJob(this, sessionContext).run()
        startGuards()
        ThreadSafeSingletonHolder.getInstance().whenReady { controller: Any? ->
            (controller as ScreenVideoController?)?.startRecording(sessionContext, SessionCallback { e ->
                Verbose.debugE("[VIDEO_ERROR] local=${sessionContext.localSessionId} ${e.message ?: e}", Verbose.LogTag.SCREEN_RECORDING)
            })
        }
        onServiceReady?.run()
    }

    /**
     * Ends the running session's service for a stop that uploads (StopSessionCoroutine): stops the
     * video recorder, whose finished file reaches UploadManager.onVideoProcessingComplete through
     * ScreenVideoController.notifyUploadOrchestrator; writes the session's data file
     * (SessionFileCreator) and, unless skipUpload (a cancel: CancelGateway deletes the session
     * instead), hands it to UploadManager.onDataProcessingComplete; then reports the stop.
     */
    fun stopService(context: SessionContext, crashLog: String, skipUpload: Boolean, callback: StatusListener?) {
        val localId = context.localSessionId
        val recorder = (ScreenVideoController2.currentInstance.get() as? ScreenVideoController2)
            ?.controller?.get() as? ScreenVideoController
        val hasVideo = recorder != null && recorder.activeSessionId == localId && recorder.encoderStarted
        recorder?.stopRecording()
        val locator = ServiceLocator.getInstance()
        val repository = locator.getSessionRepository()
        try {
            // The app's log lines since the session began, for the data file.
            locator.networkSource.parse(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - sessionStartTime))
        } catch (e: IOException) {
            Verbose.debugW("[SERVICE_STOP] local=$localId log lines not read: ${e.message}", Verbose.LogTag.SESSION)
        }
        val dataFile = writeDataFile(context, crashLog, true)
        // The session's properties are written; the next session starts without them.
        repository.clearSessionData()
        Verbose.debugI("[SERVICE_STOP] local=$localId data=${dataFile?.name} video=$hasVideo skipUpload=$skipUpload", Verbose.LogTag.SESSION)
        if (!skipUpload && dataFile != null) {
            UploadManager.getInstance().onDataProcessingCompleteAsync(
                SessionData(localId, context.backendSessionId, dataFile, dataFile.length(), crashLog.isNotEmpty(), hasVideo, context.sessionFolder)
            )
        }
        if (sessionContext?.localSessionId == localId) {
            sessionContext = null
        }
        anrWatchdog?.interrupt()
        anrWatchdog = null
        locator.debugLogSessions.endSession(localId)
        DataModelConfig.isRecording = false
        callback?.notifyStatus(localId, true)
    }

    /** Watches the main thread while the session runs; its reports go into the session's data. */
    private var anrWatchdog: AnrWatchdog? = null

    /**
     * What guards the running session: the crash handler (a crash stops the session with its
     * report), the ANR watchdog and the periodic checkpoint.
     */
    private fun startGuards() {
        val locator = ServiceLocator.getInstance()
        CrashHandler.install(locator.cancelManager.settings(), locator.getConfigRepository())
        anrWatchdog?.interrupt()
        anrWatchdog = AnrWatchdog(ANR_TICK_MS, ANR_LIMIT_MS).also { it.isDaemon = true; it.start() }
        SessionProvider2.getInstance().start()
    }

    /**
     * Writes the running session's data file as it stands (a checkpoint that the stop's final file
     * replaces), so a session whose process ends without a stop keeps what it recorded.
     */
    fun flushState() {
        val context = sessionContext
        Verbose.debugD("[SERVICE_FLUSH] local=${context?.localSessionId}", Verbose.LogTag.SCREEN_RECORDING)
        context ?: return
        try {
            writeDataFile(context, "", false)
        } catch (e: Exception) {
            Verbose.debugE("[SERVICE_FLUSH] local=${context.localSessionId} failed: $e", Verbose.LogTag.SCREEN_RECORDING)
        }
    }

    /**
     * Writes the session's data file with the user's identity and properties and the session's
     * properties; the final file clears the timeline for the next session, a checkpoint keeps it.
     */
    private fun writeDataFile(context: SessionContext, crashLog: String, final: Boolean): File? {
        val locator = ServiceLocator.getInstance()
        val repository = locator.getSessionRepository()
        return SessionFileCreator(locator.getEnvironmentProvider(), locator.networkSource, locator.getTimelineManager())
            .also { it.userIdentity = repository.userProperties.identity }
            .write(
                crashLog, JSONObject(repository.userProperties.properties), context.sessionFolder.absolutePath,
                JSONObject(repository.sessionData.properties), crashLog.isNotEmpty(), final
            )
    }

    companion object {
        /** The watchdog's tick, and how long the main thread may be blocked before it counts as an ANR. */
        const val ANR_TICK_MS = 500
        const val ANR_LIMIT_MS = 5000

        /** Key of the screen-to-video scale gestures are recorded with (ActivityHelper.getFloat). */
        @JvmField
        val scaleKey: String = app.util.ActivityHelper.SCALE_KEY

        /** When the running session's timeline began, in SystemClock.elapsedRealtime() ms. */
        @JvmField
        var sessionStartTime: Long = 0L

        /** A new session's timeline begins now. */
        @JvmStatic
        fun refresh() {
            sessionStartTime = SystemClock.elapsedRealtime()
        }
    }
}
