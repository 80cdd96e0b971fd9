package app.session

import android.content.Context
import app.util.ActivityHelper
import app.util.StorageUtils
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Handles session cancel requests. Tracks a cancel state per session, then either
 * stops the active session without upload or notifies the orchestrator directly;
 * the backend cancel is sent right away or enqueued for retry.
 */
internal class CancelGateway(
    context: Context,
    sessionRepository: PendingMarker,
    private val cancelStateManager: CancelStateManager,
    private val cancelRepository: SessionCancelClient,
    @JvmField val orchestrator: UploadManager?,
    private val verificationHandler: ActionMarker?,
    val sessionStopGateway: SessionStopper?,
    private val backendGateway: CancelEventEmitter?
) {

    private val cancelState = MutableStateFlow(CancelState2.IDLE)

    @Volatile private var activeJob: Job? = null

    /** Per-session cancel states; a missing entry means IDLE. */
    private val sessionStates = ConcurrentHashMap<String, CancelState2>()

    /** Per-session mutex for fine-grained locking */
    private val sessionLocks = ConcurrentHashMap<String, Mutex>()

    /** Per-session state flows for reactive updates */
    private val sessionStateFlows = ConcurrentHashMap<String, MutableStateFlow<CancelState2>>()

    /** Terminal state timestamps for cleanup */
    private val terminalTimestamps = ConcurrentHashMap<String, Long>()

    /**
     * SupervisorJob keeps one failing child from cancelling the rest of the scope.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Cancels a session with the given reason.
     * Returns immediately if another cancel is in progress for the same session.
     */
    suspend fun cancelSession(
        trigger: SessionTrigger,
        reason: BackgroundReason? = null,
        sessionId: String? = null
    ): CancelResult {
        // If neither a sessionId nor a lifecycle key is available the id is empty, and all such
        // calls share one lock and one state entry.
        val localId = sessionId
            ?: LifecycleManager.instance?.stateFlow?.value?.getKey()
            ?: ""

        val lock = sessionLocks.getOrPut(localId) { Mutex() }

        // The state check and the move to CANCELLING happen under the same per-session lock, so a
        // second concurrent call for this id sees CANCELLING and returns without running the
        // workflow.
        val cmd = lock.withLock {
            val currentState = sessionStates[localId] ?: CancelState2.IDLE

            when {
                currentState == CancelState2.CANCELLING -> {
                    AlreadyInProgressState(localId)
                }
                // The ALREADY_CANCELLED skip applies only to the current session; a CANCELLED
                // non-current session, or any FAILED session, goes through the full cancel again.
                isCurrentSession(localId) &&
                    (sessionStates[localId] ?: CancelState2.IDLE) == CancelState2.CANCELLED -> {
                    val error = CancelError.ALREADY_CANCELLED
                    SkipResult(Skipped2())
                }
                else -> {
                    updateState(localId, CancelState2.CANCELLING)

                    val cancelReason = reason ?: when (trigger) {
                        is ApiCallTrigger -> BackgroundReason.API_CALL
                        is EmptyState     -> BackgroundReason.DATA_FILTER
                        is FreeBox        -> BackgroundReason.ALREADY_IN_BACKGROUND
                        is TechnicalError -> BackgroundReason.TECH_FAULT
                    }

                    // The lifecycle's backend id is used only when non-empty; otherwise the id
                    // stored on disk is used, and null means no backend cancel is sent or
                    // enqueued.
                    val backendId = if (isCurrentSession(localId)) {
                        LifecycleManager.instance?.currentSessionInfo()?.backendSessionId
                            ?.takeIf { it.isNotEmpty() }
                            ?: resolveBackendId(localId)
                    } else {
                        resolveBackendId(localId)
                    }

                    val isCurrent = isCurrentSession(localId)
                    val lifecycleState = LifecycleManager.instance?.stateFlow?.value
                    // A stop barrier is needed only when the current session is starting, running
                    // or already stopping, and the lifecycle key matches the id (or the id is
                    // empty).
                    val requiresStopBarrier = isCurrent && lifecycleState != null && (
                        lifecycleState is ServiceStarting ||
                            lifecycleState is RunningState ||
                            lifecycleState is StoppingSession
                        ) &&
                        (localId.isEmpty() || lifecycleState.getKey() == localId)

                    // This is a snapshot taken under the lock; processCancel checks the verifying
                    // state again before acting on it.
                    val isVerifying = isCurrent && verificationHandler != null
                        && (verificationHandler as? SessionManager1)?.lifecycleManager?.stateFlow?.value is VerifyingSession
                    ExecuteCommand(localId, backendId, cancelReason, isCurrent, requiresStopBarrier, isVerifying, System.currentTimeMillis())
                }
            }
        }

        return when (cmd) {
            is AlreadyInProgressState -> {
                Verbose.w("[CANCEL_GATEWAY] Cancel already in progress for session ${cmd.localId}", LogTag.SESSION)
                try {
                    backendGateway?.emit(CancelInProgressEvent(cmd.localId))
                } catch (e: Exception) {
                    // The in-progress result is returned even if publishing fails
                }
                SessionAlreadyInProgress(cmd.localId)
            }
            is SkipResult -> {
                Verbose.i("[CANCEL_GATEWAY] Cancel skipped: ${CancelError.ALREADY_CANCELLED}", LogTag.SESSION)
                backendGateway?.emit(AlreadyCancelledResult())
                cmd.result
            }
            is ExecuteCommand -> executeCancel(trigger, cmd, lock)
            else -> Failure2("Unknown cancel decision")
        }
    }

    /** Executes the cancel workflow outside the session lock, taking it only for state updates. */
    private suspend fun executeCancel(
        trigger: SessionTrigger,
        command: ExecuteCommand,
        lock: Mutex
    ): CancelResult {
        return try {
            Verbose.i(
                "[CANCEL_GATEWAY] Cancelling session: local=${command.localId}, backend=${command.backendId}, reason=${command.cancelReason}",
                LogTag.SESSION
            )
            backendGateway?.emit(RequestedSession(command.localId, command.cancelReason, trigger))
            processCancel(command.localId, command.backendId, command.cancelReason, command.isCurrent, command.requiresStopBarrier, command.isVerifying)

            // The lock is taken again only to write the terminal state.
            lock.withLock {
                updateState(command.localId, CancelState2.CANCELLED)
            }
            val durationMs = System.currentTimeMillis() - command.startTime
            backendGateway?.emit(
                SessionSucceeded(command.localId, command.backendId, command.cancelReason, durationMs)
            )
            cleanupStaleSessions()
            Success(command.localId, command.cancelReason)
        } catch (e: Exception) {
            lock.withLock {
                updateState(command.localId, CancelState2.FAILED)
            }
            // The backend id is resolved again here and the derived cancelReason is reported.
            backendGateway?.emit(
                FailedSession(command.localId, resolveBackendId(command.localId), command.cancelReason, e.message)
            )
            cleanupStaleSessions()
            Failure2(e.message ?: "Unknown error")
        }
    }

    /**
     * Core cancel handling: marks the session cancelled locally, sends or enqueues the
     * backend cancel, then either stops the active session without upload and notifies
     * the orchestrator once the stop completes, or notifies the orchestrator right away.
     */
    private suspend fun processCancel(
        localId: String,
        backendId: String?,
        reason: BackgroundReason,
        isCurrent: Boolean,
        requiresStopBarrier: Boolean,
        isVerifying: Boolean
    ) {
        // Mark the session cancelled locally
        orchestrator?.markSessionCancelled(localId, reason.code)
        Verbose.i("[CANCEL_GATEWAY] Marked session as cancelled locally: local=$localId, reason=$reason", LogTag.SESSION)

        if (isVerifying) {
            val vm = verificationHandler as? SessionManager1
            if (vm != null && vm.lifecycleManager.stateFlow.value is VerifyingSession) {
                // Verification cancel is launched on the handler's own scope and not awaited.
                vm.asyncScope.launch {
                    LifecycleTask({ vm.lifecycleManager.markCancelled(StopReason.CANCELLED) }, "cancel verification").run()
                }
            }
            Verbose.d("[CANCEL_GATEWAY] Cancelled verification", LogTag.SESSION)
        }

        // Persist cancel intent for current session in LifecycleManager
        if (isCurrent && isCurrentSession(localId)) {
            LifecycleManager.instance?.let { mgr ->
                val command = OutcomeRequested(localId, reason.code)

                // This blocks the calling thread until the intent is stored under the lifecycle
                // mutex, so it is in place before any stop below.
                runBlocking(Dispatchers.IO) {
                    runCatching { mgr.handleEvent(command) }
                }
            }
            Verbose.d("[CANCEL_GATEWAY] Set lifecycle cancel intent for current session $localId reason=${reason.code}", LogTag.SESSION)
        }

        // With no stop barrier, a current session that has not reached the service yet is moved
        // straight to stopped.
        if (isCurrent && !requiresStopBarrier) {
            stopPreServiceSession(localId)
        }

        // Send the backend cancel now or enqueue it for retry
        if (backendId != null) {
            // While a stop is pending the cancel is queued; a current session with no barrier gets
            // an immediate RPC; any other session is queued for the upload flow.
            when {
                requiresStopBarrier -> enqueueCancel(backendId, reason)
                isCurrent -> sendCancelRpc(backendId, reason)
                else -> enqueueCancel(backendId, reason)
            }
        }

        if (requiresStopBarrier) {
            // The stop result is ignored: the orchestrator is notified whether the stop succeeded,
            // failed, or had no gateway.
            triggerStopWithoutUpload(localId) {
                orchestrator?.cancelSessionAsync(localId, reason.code)
                Verbose.d("[CANCEL_GATEWAY] Notified orchestrator of cancel for local=$localId", LogTag.SESSION)
                logCancelPath(isCurrent, localId, requiresStopBarrier, isVerifying, backendId)
            }
        } else {
            orchestrator?.cancelSessionAsync(localId, reason.code)
            Verbose.d("[CANCEL_GATEWAY] Notified orchestrator of cancel for local=$localId", LogTag.SESSION)
            logCancelPath(isCurrent, localId, requiresStopBarrier, isVerifying, backendId)
        }
    }

    /** Moves the current session to stopped with reason CANCELLED while its service has not started yet. */
    private suspend fun stopPreServiceSession(sessionId: String) {
        val lifecycle = LifecycleManager.instance ?: return
        if (lifecycle.stateFlow.value.getKey() != sessionId) return
        val stage = lifecycle.stateFlow.value
        if (stage is VerifyingSession || stage is InitializingState) {
            // stopCompleted2 is called only when stopSession2 reports a stopping or stopped
            // result.
            val stopState = lifecycle.stopSession2(StopReason.CANCELLED)
            if (stopState is StoppingSession2 || stopState is ServiceStopResult) {
                lifecycle.stopCompleted2()
                Verbose.d("[CANCEL_GATEWAY] Transitioned pre-service session to stopped for local=$sessionId", LogTag.SESSION)
            }
        }
    }

    /** Sends the cancel RPC immediately; enqueues it for retry on an exception or a retryable failure. */
    private suspend fun sendCancelRpc(backendId: String, reason: BackgroundReason) {
        Verbose.i("[CANCEL_GATEWAY] Executing immediate cancel RPC for backend=$backendId, reason=$reason", LogTag.SESSION)

        try {
            val result = cancelRepository.cancelSession(backendId, reason)
            if (result.isSuccess) {
                Verbose.i("[CANCEL_GATEWAY] Cancel RPC succeeded for backend=$backendId", LogTag.SESSION)
            } else {
                val error = result.exceptionOrNull()
                Verbose.w("[CANCEL_GATEWAY] Cancel RPC failed for backend=$backendId: ${error?.message}", LogTag.SESSION)
                // Only a CancelledException failure result is re-enqueued; other failure results
                // are logged and dropped, while a thrown exception is always enqueued.
                if (error is CancelledException) {
                    Verbose.i("[CANCEL_GATEWAY] Enqueueing for retry via upload flow", LogTag.SESSION)
                    enqueueCancel(backendId, reason)
                }
            }
        } catch (e: Exception) {
            Verbose.e("[CANCEL_GATEWAY] Exception during cancel RPC: ${e.message}", LogTag.SESSION)
            enqueueCancel(backendId, reason)
        }
    }

    /** Enqueues cancel mapping for retry. */
    private fun enqueueCancel(backendSessionId: String, reason: BackgroundReason) {
        cancelStateManager.cancelQueue.enqueue(backendSessionId, reason.code)
        Verbose.d("[CANCEL_GATEWAY] Enqueued cancel mapping for backend=$backendSessionId, reason=$reason", LogTag.SESSION)
    }

    /**
     * Updates per-session state and publishes to flows.
     */
    private fun updateState(sessionId: String, state: CancelState2) {
        // Failures here are only logged, so callers never see an error from a state update.
        try {
            sessionStates[sessionId] = state
            val sessionFlow = sessionStateFlows.getOrPut(sessionId) { MutableStateFlow(CancelState2.IDLE) }
            sessionFlow.value = state

            // The shared cancelState mirrors only the session that is current at the time of the
            // update.
            if (isCurrentSession(sessionId)) {
                cancelState.value = state
            }

            // Track terminal states for cleanup
            when (state) {
                // Terminal states are stamped for cleanup; any other state removes the stamp, so
                // an in-progress session is never cleaned.
                CancelState2.CANCELLED, CancelState2.FAILED -> {
                    terminalTimestamps[sessionId] = System.currentTimeMillis()
                    launchCleanupJob()
                }
                else -> terminalTimestamps.remove(sessionId)
            }
        } catch (e: Exception) {
            Verbose.e("[CANCEL_GATEWAY] Error updating state for session $sessionId: ${e.message}", LogTag.SESSION)
        }
    }

    /**
     * Triggers a stop without upload through the stop gateway.
     * onComplete receives false if there is no gateway or the stop cannot be triggered.
     */
    private fun triggerStopWithoutUpload(sessionId: String, onComplete: (Boolean) -> Unit) {
        if (sessionStopGateway == null) {
            Verbose.w("[CANCEL_GATEWAY] sessionStopGateway is null, invoking onComplete(false) for $sessionId", LogTag.SESSION)
            onComplete(false)
            return
        }

        try {
            val listener = StatusListener { stoppedSessionId, success ->
                notifyStopCompleted(onComplete, stoppedSessionId, success)
            }
            // The catch below covers building the listener and launching; an exception thrown
            // inside requestStop is caught in the launched block.
            mainScope.launch {
                try {
                    sessionStopGateway.requestStop(true, "", true, listener)
                } catch (e: Exception) {
                    Verbose.w("[CANCEL_GATEWAY] Failed to trigger stop: ${e.message}", LogTag.SESSION)
                    onComplete(false)
                }
            }

            Verbose.i("[CANCEL_GATEWAY] Triggered stop (without upload) for session $sessionId", LogTag.SESSION)
        } catch (e: Exception) {
            Verbose.w("[CANCEL_GATEWAY] Failed to trigger stop: ${e.message}", LogTag.SESSION)
            onComplete(false)
        }
    }

    @Synchronized
    private fun launchCleanupJob() {
        // At most one delayed cleanup is pending; entries stamped after it starts waiting may be
        // too young for it and are removed by a later pass.
        if (activeJob?.isActive == true) return
        activeJob = ioScope.launch {
            delay(STALE_WINDOW_MS)
            cleanupStaleSessions()
        }
    }

    /** Logs the stop completion and invokes the callback on the main scope. */
    private fun notifyStopCompleted(callback: (Boolean) -> Unit, sessionId: String, success: Boolean) {
        // Stop-only completion, no upload wait
        Verbose.i("[CANCEL_GATEWAY] Stop completed for session $sessionId, success=$success (no upload)", LogTag.SESSION)

        // The callback always runs on the main scope, whichever thread reported completion.
        mainScope.launch { callback(success) }
    }

    /** Returns true if sessionId matches the lifecycle's current active session. */
    private fun isCurrentSession(sessionId: String): Boolean {
        val current = LifecycleManager.instance?.stateFlow?.value?.getKey()
        // A missing lifecycle never matches, but an empty id matches when the lifecycle key is
        // also empty.
        return current != null && current == sessionId
    }

    /** Returns backend ID from lifecycle for current session or reads from storage for subsequent. */
    private fun resolveBackendId(sessionId: String): String? {
        try {
            if (isCurrentSession(sessionId)) {
                val fromLifecycle = LifecycleManager.instance?.currentSessionInfo()?.backendSessionId
                if (!fromLifecycle.isNullOrEmpty()) {
                    return fromLifecycle
                }
            }

            // The backend id is read from a file named after the session id; an unreadable file or
            // empty content yields null.
            val baseDir = StorageUtils.rootPath(true)
            val sessionInfoFile = File(baseDir, sessionId)
            return ActivityHelper.readBackendSessionId(sessionInfoFile).takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            // Best effort
        }

        return null
    }

    /**
     * Removes cancelled/failed session state entries that have exceeded STALE_WINDOW_MS.
     * Entries within the window are left intact.
     */
    private fun cleanupStaleSessions() {
        val now = System.currentTimeMillis()
        // An entry stamped at 1_000_000 ms becomes stale once now exceeds 1_300_000 ms.
        val staleKeys = terminalTimestamps.entries.filter { now - it.value > STALE_WINDOW_MS }.map { it.key }

        var cleanedCount = 0

        for (sessionId in staleKeys) {
            try {
                val state = sessionStates[sessionId] ?: CancelState2.IDLE

                // Only clean completed sessions
                if (state == CancelState2.CANCELLED || state == CancelState2.FAILED) {
                    sessionStates.remove(sessionId)
                    sessionLocks.remove(sessionId)
                    sessionStateFlows.remove(sessionId)
                    terminalTimestamps.remove(sessionId)
                    cleanedCount++

                    Verbose.d("[CANCEL_GATEWAY] Cleaned up session state: $sessionId (state=$state)", LogTag.SESSION)
                }
            } catch (e: Exception) {
                Verbose.e("[CANCEL_GATEWAY] Error cleaning up session $sessionId: ${e.message}", LogTag.SESSION)
            }
        }

        if (cleanedCount > 0) {
            Verbose.i("[CANCEL_GATEWAY] Cleaned up $cleanedCount completed sessions", LogTag.SESSION)
        }
    }

    /** Maps the active cancel branch to a stable path label for the diagnostic log. */
    fun logCancelPath(
        isCurrent: Boolean,
        localId: String,
        requiresStopBarrier: Boolean,
        isVerifying: Boolean,
        backendId: String?
    ) {
        // Checks run in priority order, so an active session that is also verifying is logged as
        // ActiveSession.
        val path = when {
            requiresStopBarrier -> "ActiveSession"
            isVerifying -> "VerifyingSession"
            isCurrent -> "CurrentSessionPending"
            else -> "OfflineSession"
        }
        Verbose.i("[CANCEL_GATEWAY] Cancel path: $path (local=$localId, backend=$backendId)", LogTag.SESSION)
    }

    private companion object {
        /** Age after which a terminal session state is cleaned up. */
        const val STALE_WINDOW_MS = 300_000L
    }
}
