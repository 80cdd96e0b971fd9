package app.orientation

import android.app.Activity
import android.os.SystemClock
import app.session.ServiceStartJob
import app.session.SessionContext
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference

/**
 * The service side of the running session: it holds the session's context once its service
 * starts, starts and stops what records it, and keeps the session's clock.
 */
class Keys {
    @JvmField
    var sessionContext: SessionContext? = null

    private var activityRef: WeakReference<Activity>? = null

    /** Context phase: a new session is being set up, so the previous session's activity is dropped. */
    fun prepareContext() {
        activityRef = null
    }

    /** Activity phase: the activity the session records. */
    fun attachActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /**
     * Starts the session's service with its context. With autoStart the start made for this
     * context is undone instead (the lifecycle refused it).
     */
    fun configureService(sessionContext: SessionContext, customFrameFilter: String, autoStart: Boolean, onServiceReady: Runnable?) {
        if (autoStart) {
            Verbose.debugD("[SERVICE_ROLLBACK] local=${sessionContext.localSessionId}", Verbose.LogTag.SCREEN_RECORDING)
            if (this.sessionContext?.localSessionId == sessionContext.localSessionId) {
                this.sessionContext = null
                DataModelConfig.sessionId = null
                DataModelConfig.isRecording = false
            }
            return
        }
        DataModelConfig.sessionId = sessionContext.localSessionId
        DataModelConfig.isRecording = true
        ServiceStartJob(this, sessionContext).run()
        onServiceReady?.run()
    }

    fun flushState() {
        Verbose.debugD("[SERVICE_FLUSH] local=${sessionContext?.localSessionId}", Verbose.LogTag.SCREEN_RECORDING)
    }

    companion object {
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
