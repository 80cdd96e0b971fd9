/*
 * Turns app background and foreground transitions into session actions. Each handler builds a
 * timestamped event and runs it synchronously on the IO dispatcher through PendingCaptureCoroutine
 * with the dbManager, then handles the returned actions in order. On background, an action can set
 * the screenshot waiting state, start the pause clock and send an analytics event, or launch a
 * stop job. On foreground, handling cancels that job, then resumes a short break, fills a
 * black-frame gap, stops the session, or restarts it. stopJob is the state the two handlers share,
 * and ServiceLocator.instance is created on first need.
 */
package app.session

import app.core.AppContext
import app.orientation.ErrorFormatter
import app.screenaction.module.ScreenActionModule
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Handles app foreground/background transitions for the recording session.
 */
internal class LifecycleHandler(val sessionRepository: PendingMarker, private val backgroundScope: CoroutineScope, sourceTag: String) {

    /**
     * Holds the most recently launched stop job, launched either by onBackground's StopSession
     * branch or by launchReverify. A later launch replaces the reference without cancelling the
     * earlier job.
     */
    private var stopJob: Job? = null

    /**
     * Called when app transitions from foreground to background.
     * Feeds the event to the lifecycle state machine and, for a StopSession
     * action, launches the job that stops the session.
     */
    fun onBackground(logSource: String) {
        // WillStopSession=true is logged unconditionally, before the state machine has decided
        // whether it returns a StopSession action.
        Verbose.debugI(
            "[LIFECYCLE_BACKGROUND] Event=onBackground" +
                    " WillStopSession=true" +
                    " Source=$logSource",
            LogTag.SESSION
        )

        // Get service locator
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        }

        val serviceLocator = ServiceLocator.instance!!
        val dbManager = serviceLocator.dbManager
        // Cancelling first keeps a stop scheduled by an earlier background transition from running
        // alongside one launched below.
        stopJob?.cancel()
        stopJob = null
        val event = AppMovedToBackgroundEvent(System.currentTimeMillis())
        // runBlocking holds the calling thread until the state machine returns, so the loop below
        // always works on the complete action list.
        val result = runBlocking(Dispatchers.IO) {
            PendingCaptureCoroutine(dbManager, event)()
        }
        for (action in result.events) {
            if (action is SetScreenshotWaiting) {
                val screenshotState = AppContext.getInstance().getScreenshotStateHolder()
                screenshotState.setWaiting(action.waiting)
                if (action.waiting) {
                    try {
                        if (ServiceLocator.instance == null) {
                            ServiceLocator.instance =
                                ServiceLocator(
                                    AppContext.getInstance(),
                                    ScreenActionModule.getInstance()
                                )
                        }
                        val collector: SessionClock =
                            ServiceLocator.instance!!.stateHolder
                        val nowMs = (collector.realtimeProvider
                            .invoke() as Number).toLong()
                        // Only the start of a pause is recorded. An existing pausedSince is kept,
                        // so a repeated background event does not shorten the measured span.
                        // Exceptions from this block are ignored, so the analytics event is still
                        // sent.
                        if (collector.running && collector.pausedSince <= 0L) {
                            collector.pausedSince = nowMs
                        }
                    } catch (e: Exception) {
                    }

                    // The configured delay is truncated to Int for the analytics payload.
                    val pauseDelay = dbManager.timing.configuredDelayMs
                    AnalyticsEventBuilder()
                        .event("allowShortBreak.background")
                        .addInt("pauseDelay", pauseDelay.toInt())
                        .add(
                            "timestamp",
                            System.currentTimeMillis().toString()
                        ).send(1)
                }
            } else if (action is StopSession) {
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance =
                        ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
                }
                val sessionSettings = ServiceLocator.instance!!.cancelManager
                    .settings()
                // The stop runs asynchronously in backgroundScope. Keeping the Job lets
                // onForeground cancel it if the app returns before it completes.
                stopJob = backgroundScope.launch {
                    StopSessionOnBackgroundCoroutine(sessionSettings, action, this@LifecycleHandler).invoke()
                }
            }
        }
    }

    /**
     * Called when app transitions from background to foreground.
     * Cancels any pending background-stop job.
     */
    fun onForeground(logSource: String) {
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        }

        val serviceLocator = ServiceLocator.instance!!
        val dbManager = serviceLocator.dbManager
        val uxCamStarter =
            serviceLocator.cancelManager
        val sessionSettings = uxCamStarter.settings()

        // This is read before the cancel below. Clearing stopJob first would make the log always
        // report false.
        val wasStopScheduled = stopJob != null
        stopJob?.cancel()
        stopJob = null

        // Log lifecycle state before handling the event
        val beforeState = dbManager.stateFlow.value
        Verbose.debugI(
            "[LIFECYCLE_FOREGROUND] Event=onForeground" +
                    " LifecycleState=" + beforeState +
                    " CancellingStopJob=" + wasStopScheduled +
                    " Source=" + logSource,
            LogTag.SESSION
        )

        val event = AppMovedToForegroundEvent(System.currentTimeMillis())
        val result = runBlocking(Dispatchers.IO) {
            PendingCaptureCoroutine(dbManager, event)()
        }

        // Both flags are computed over the whole action list before the loop. The restart and
        // pause handling after the loop therefore depend on which actions exist, not on their
        // order.
        val hasStopSession = result.events.any { it is StopSession }
        val hadSessionWithoutToken = result.events.any { it is DefaultSink }

        var handledShortBreakResume = false

        for (action in result.events) {
            if (action is SetScreenshotWaiting) {
                val screenshotState = AppContext.getInstance().getScreenshotStateHolder()
                screenshotState.setWaiting(action.waiting)
                // Leaving the waiting state also clears the capturing flag.
                if (!action.waiting) screenshotState.setCapturing(false)
            } else if (action is ResumeShortBreak) {
                handledShortBreakResume = true
                val resumeDelay = action.configuredDelayMs
                val backgroundDuration = action.elapsedMs
                AnalyticsEventBuilder()
                    .event("allowShortBreak.foreground")
                    .addInt("pauseDelay", resumeDelay.toInt())
                    .add("backgroundDuration", backgroundDuration.toString())
                    .add("action", "continue_session")
                    .send(1)
                // The background duration from the action is subtracted from the measured paused
                // span; deductPausedDuration shows the arithmetic.
                deductPausedDuration(backgroundDuration)
            } else if (action is FillBlackFrameGap) {
                // Gaps of zero or negative length are skipped.
                if (action.durationMs <= 0) continue
                val holder = ThreadSafeSingletonHolder.getInstance()
                holder.whenReady(TimestampSetter(action.durationMs))
            } else if (action is StopSession) {
                val skipUpload = action.skipUpload
                // Captured in a local so the listener closure uses the value computed for this
                // event.
                val sourceWasWaiting = hadSessionWithoutToken
                launchReverify(
                    sessionSettings,
                    skipUpload,
                    "",
                    StatusListener { status: String, success: Boolean ->
                        handleRestartCallback(
                            this,
                            sourceWasWaiting,
                            uxCamStarter,
                            status,
                            success
                        )
                    }
                )
            }
        }

        // Without a StopSession action, a session that was left without a token
        // is restarted here.
        if (hadSessionWithoutToken && !hasStopSession) {
            (sessionRepository as SessionDataStore).stopRequested = false
            // restartSession does nothing for a null starter and logs an exception instead of
            // throwing it.
            restartSession(uxCamStarter)
        }

        // Without a stop or a short-break resume, fold the pending pause into
        // the paused total while the session is running.
        if (!hasStopSession && !handledShortBreakResume &&
            dbManager.stateFlow.value is RunningState
        ) {
            // Passing 0 adds the whole span since pausedSince to pausedTotal.
            deductPausedDuration(0)
        }

        // Re-schedule pending uploads on foreground
        try {
            // A failure here is only logged, so this step never makes the foreground transition
            // throw.
            UploadManager.getInstance().flushStateAsync()
        } catch (e: Exception) {
            Verbose.debugW("Failed to re-schedule pending uploads on foreground: " + ErrorFormatter.format(e, ""))
        }
    }

    /**
     * Stops the session whose short break ran out on the way back to the foreground: the stop
     * uploads it unless skipUpload, and the listener may then start the next session.
     */
    private fun launchReverify(stopper: SessionStopper, skipUpload: Boolean, crashLog: String, listener: StatusListener) {
        // This overwrites stopJob, so the next onBackground or onForeground also cancels this
        // stop.
        stopJob = backgroundScope.launch { stopper.requestStop(false, crashLog, skipUpload, listener) }
    }

    companion object {
        /**
         * Starts from IdleState2 with false, and logs any exception rather than propagating it.
         */
        fun restartSession(session: SessionManager3?) {
            try {
                session?.startSession(IdleState2.INSTANCE, false)
            } catch (e: Exception) {
                Verbose.debugE("Error restarting session on foreground: " + ErrorFormatter.format(e, ""))
            }
        }

        /**
         * Deducts paused duration after foreground resume.
         */
        fun deductPausedDuration(backgroundDurationMs: Long) {
            try {
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance =
                        ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
                }

                val serviceLocator = ServiceLocator.instance!!
                val collector: SessionClock = serviceLocator.stateHolder

                // Calculate actual paused time
                val nowMs = (collector.realtimeProvider.invoke() as Number).toLong()
                val pausedSince = collector.pausedSince
                // A pausedSince of 0 means no pause is pending, and the clock must also be
                // running.
                if (collector.running && pausedSince != 0L) {
                    val actualPaused = (nowMs - pausedSince).coerceAtLeast(0L)
                    // Example: pausedSince 10000 and now 25000 give actualPaused 15000. A
                    // backgroundDurationMs of 12000 then adds 3000 to pausedTotal, and pausedSince
                    // is reset to 0. Both clamps keep the results at zero or above when the values
                    // disagree.
                    val shortBreakDuration = (actualPaused - backgroundDurationMs).coerceAtLeast(0L)

                    collector.pausedTotal += shortBreakDuration
                    collector.pausedSince = 0L
                }
            } catch (e: Exception) {
                // Silently handle
            }
        }

        /**
         * Handles the re-verification callback of a stopped session.
         */
        fun handleRestartCallback(
            handler: LifecycleHandler,
            sourceWasWaiting: Boolean,
            currentSession: SessionManager3?,
            status: String,
            success: Boolean
        ) {
            (handler.sessionRepository as SessionDataStore).stopRequested = false
            // stopRequested is cleared above whatever the outcome. The session is restarted only
            // when the stop succeeded and the foreground event had produced a DefaultSink action.
            if (success && sourceWasWaiting) {
                restartSession(currentSession)
            }
        }
    }
}
