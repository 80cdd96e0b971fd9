/*
 * Stops a session in two phases. First, while holding the shared state mutex, it reads the
 * lifecycle state and asks the lifecycle manager to transition toward stopping, which yields
 * either an execute or a skip decision. Then, after the lock is released, it runs the chosen stop
 * plan on the IO dispatcher and reports the outcome. Before any locking, a running session that
 * the session filters reject is cancelled through the cancel gateway and reported directly.
 * Construction makes sure a ServiceLocator and its session coordinator exist.
 */
package app.session

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.uxcam.screenaction.log.Verbose
import app.screenaction.module.ScreenActionModule
import app.core.AppContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class SessionStopper(
    val context: Context,
    val stateMutex: Mutex,
    val lifecycleManager: LifecycleManager,
) {
    /**
     * Taken from the locator's eventTracker and created there only when absent, so stoppers built
     * from the same locator share one coordinator.
     */
    val stopCoordinator: SessionCoordinator
    val stopDispatcher: CoroutineDispatcher

    init {
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        }
        val locator = ServiceLocator.instance!!

        if (locator.eventTracker == null) {
            locator.eventTracker = SessionCoordinator(locator.getServiceHandler(), locator.getIdentityProvider())
        }
        stopCoordinator = locator.eventTracker!!
        // All stop work in stopSession runs on this dispatcher, not on the caller's.
        stopDispatcher = Dispatchers.IO
    }

    suspend fun requestStop(
        isManual: Boolean,
        crashLog: String,
        skipUpload: Boolean,
        completionListener: StatusListener?
    ): Boolean {
        // A running session that the settings' session filters don't keep is cancelled instead.
        if (!skipUpload && lifecycleManager.stateFlow.value is RunningState && !SessionFilters.keeps(crashLog.isNotEmpty())) {
            val localSessionId = lifecycleManager.stateFlow.value.key ?: ""
            // The filter-cancel path reports success only when cancelSession returns Success, and
            // the listener receives that same boolean as the return value.
            val cancelled = (ServiceLocator.getInstance().cancelManager.lazyHolder2.value as CancelGateway).cancelSession(EmptyState.INSTANCE) is Success
            completionListener?.notifyStatus(localSessionId, cancelled)
            return cancelled
        }
        // The lock covers only the state read and transition. Stop execution happens after unlock,
        // so other mutex holders are not held up for the whole stop.
        stateMutex.lock(null)
        val action = try {
            decideAction(isManual, crashLog, skipUpload, completionListener)
        } finally {
            stateMutex.unlock(null)
        }

        // A skip decision reports false to the listener and returns false without running any
        // plan.
        return when (action) {
            is ExecuteSessionAction -> stopSession(action.localSessionId, action.stopPlan, action.completionListener)
            is SkipSessionAction -> {
                action.completionListener?.notifyStatus(action.localSessionId, false)
                false
            }
        }
    }

    private suspend fun decideAction(
        isManual: Boolean,
        crashLog: String,
        skipUpload: Boolean,
        completionListener: StatusListener?
    ): StopDecision {
        val localSessionId = lifecycleManager.stateFlow.value.key ?: ""
        val state = lifecycleManager.stateFlow.value

        Verbose.debugI("[SESSION_STOP_REQUEST] LifecycleState=$state IsManual=$isManual IsCrashed=${crashLog.isNotEmpty()} SkipUpload=$skipUpload", Verbose.LogTag.SESSION)

        // Only running or starting states stop with a full reason. Verifying and initializing
        // states also stop, with logging. A state already stopping, or any other state, is
        // skipped.
        return when (state) {
            is RunningState, is ServiceStarting -> {
                // Precedence is crash, then cancel, then manual, then background. For example,
                // isManual=true with a non-empty crashLog and skipUpload=true gives CRASH.
                val reason = when {
                    crashLog.isNotEmpty() -> StopReason.CRASH
                    skipUpload -> StopReason.CANCELLED
                    isManual -> StopReason.MANUAL
                    else -> StopReason.BACKGROUND
                }
                processStop(lifecycleManager.stopSession2(reason), state, false, localSessionId, isManual, crashLog, skipUpload, completionListener)
            }
            is StoppingSession -> {
                logStopSkip(state, "AlreadyStopping")
                SkipSessionAction(localSessionId, completionListener)
            }
            is VerifyingSession, is InitializingState -> {
                // In these states the crash and manual flags do not affect the reason, but they
                // are still passed into the StopService plan.
                val reason = if (skipUpload) StopReason.CANCELLED else StopReason.BACKGROUND
                processStop(lifecycleManager.stopSession2(reason), state, true, localSessionId, isManual, crashLog, skipUpload, completionListener)
            }
            else -> {
                logStopSkip(state, "AlreadyStopped")
                SkipSessionAction(localSessionId, completionListener)
            }
        }
    }

    /**
     * Turns the manager's transition result into a decision. Only StoppingSession2 or
     * ServiceStopResult leads to execution. Any other result means the transition was refused, and
     * the current state is re-read for the skip log.
     */
    private fun processStop(result: SessionAction, state: Locator, logTransition: Boolean, localSessionId: String, isManual: Boolean, crashLog: String, skipUpload: Boolean, completionListener: StatusListener?): StopDecision {
        if (result is StoppingSession2 || result is ServiceStopResult) {
            val stopPlan: SessionCommand = when (result) {
                is StoppingSession2 -> StopService(result.context, isManual, crashLog, skipUpload)
                is ServiceStopResult -> CancelledStopPlan(result.localSessionId, result.context)
                else -> DiscardStopPlan(localSessionId)
            }

            // Stops from a running state keep the local id and are not logged here
            if (!logTransition) {
                return ExecuteSessionAction(localSessionId, stopPlan, completionListener)
            }

            // For non-running stops, the id carried by the plan replaces the locally read id, so
            // the listener is told about the session the plan actually stops.
            val id = when (stopPlan) {
                is StopService -> stopPlan.sessionContext.localSessionId
                is CancelledStopPlan -> stopPlan.localSessionId
                else -> localSessionId
            }

            Verbose.debugI("[SESSION_STOP_PRE_SERVICE] State=$state Transitioned=Stopping Plan=${stopPlan::class.simpleName}", Verbose.LogTag.SESSION)
            return ExecuteSessionAction(id, stopPlan, completionListener)
        } else {
            logStopSkip(lifecycleManager.stateFlow.value, "AlreadyStopping")
            return SkipSessionAction(localSessionId, completionListener)
        }
    }

    suspend fun stopSession(
        sessionId: String,
        plan: SessionCommand,
        completionListener: StatusListener?
    ): Boolean {
        // The listener is wrapped with a Handler on the main looper before being handed to the
        // stop coroutine or called on failure.
        val threadSafeListener = completionListener?.let {
            ThreadSafeSessionListener(Handler(Looper.getMainLooper()), it)
        }

        // Both flags are false for any plan other than StopService.
        val isManual = (plan as? StopService)?.isManual == true
        val skipUpload = (plan as? StopService)?.skipUpload == true
        Verbose.debugI("[SESSION_STOPPING] State=ACTIVE Stopping=true IsManual=$isManual SkipUpload=$skipUpload TriggeringUpload=${!skipUpload}", Verbose.LogTag.SESSION)
        try {
            // Records when pausing began, only if the holder is running and not already marked
            // paused (pausedSince <= 0). Any exception here is swallowed, so this bookkeeping
            // cannot prevent the stop.
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            }
            val stateHolder = ServiceLocator.instance!!.stateHolder
            val now = (stateHolder.realtimeProvider() as Number).toLong()
            if (stateHolder.running && stateHolder.pausedSince <= 0L) {
                stateHolder.pausedSince = now
            }
        } catch (ignored: Exception) { }

        return try {
            // Suspends until the stop coroutine finishes on the IO dispatcher. An exception it
            // throws reaches the catch below.
            withContext(stopDispatcher) {
                StopSessionCoroutine(this@SessionStopper, plan, threadSafeListener).stop()
            }

            Verbose.i("[SESSION_STOPPED] State=STOPPED SessionEnded=true", Verbose.LogTag.SESSION)

            // The returned queued session id is only logged here; this method starts nothing.
            val pendingSessionId = lifecycleManager.stopCompleted2()
            if (pendingSessionId != null) {
                Verbose.debugI("[SESSION_PENDING_START] Starting queued session: $pendingSessionId", Verbose.LogTag.SESSION)
            }

            true
        } catch (t: Exception) {
            Verbose.e("[SESSION_STOP_ERROR] Error=${t.javaClass.simpleName} Message=${t.message} Stack=${t.stackTraceToString()}", Verbose.LogTag.SESSION)
            lifecycleManager.transitionToFailed(ErrorCode.INTERNAL_ERROR, t.message)
            threadSafeListener?.notifyStatus(sessionId, false)
            false
        }
    }

    companion object {
        @JvmStatic
        fun logStopSkip(state: Locator, reason: String) {
            Verbose.w("[SESSION_STOP_SKIP] State=$state Reason=$reason Result=false", Verbose.LogTag.SESSION)
        }
    }
}
