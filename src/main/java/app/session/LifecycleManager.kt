/*
 * Runs a session lifecycle state machine behind one coroutine mutex. A start moves Idle, Stopped
 * or Failed to Verifying, then through Initializing's CONTEXT and ACTIVITY phases to
 * ServiceStarting and Running. Stops pass through Stopping until stopCompleted2 settles on
 * Stopped, or on Verifying for a queued session. An epoch counter is bumped whenever in-flight
 * work must be abandoned, and the start lease granted at ServiceStarting carries it, so a late
 * ackServiceStarted from an abandoned start is refused. handleEvent never changes the state; it
 * updates break timing and requested outcomes and returns actions for the caller, and every change
 * is republished as a combined snapshot flow.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong

/**
 * The methods here write the private fields and _state only inside mutex.withLock, so transitions
 * never interleave; the public getters and currentSessionInfo read without the lock.
 */
class LifecycleManager {
    /**
     * Kotlin's Mutex is not reentrant: a locked method calling another locked one would deadlock,
     * as would sendCommandBlocking running on a thread whose coroutine already holds the lock.
     */
    private val mutex = Mutex()
    /**
     * Starts Idle and is exposed read-only through stateFlow.
     */
    private val _state = MutableStateFlow<Locator>(IdleState.INSTANCE)

    /**
     * Bumped by the fresh-start and cancel paths of startSession, by stopSession2, by
     * stopCompleted2 when it starts a queued session, and by markCancelled; leases and requested
     * outcomes store the value current when they were made.
     */
    private val _epoch = AtomicLong(0)

    /**
     * Replaced whole rather than mutated, so a volatile read always sees one coherent set of break
     * values.
     */
    @Volatile
    private var _timing = ShortBreakState()

    /**
     * Holds a RequestedOutcome after an OutcomeRequested event, which makes shouldProceed2 return
     * false for that session and turns a background stop of it into a failing stop until
     * clearFailure removes it.
     */
    @Volatile
    private var _failure: SessionOutcome = NoneState.INSTANCE

    /**
     * Initialised by calling snapshot(), so it must stay declared after _state, _timing, _failure
     * and _epoch; declared above them it would read uninitialised fields.
     */
    private val _snapshotFlow = MutableStateFlow(snapshot())

    /**
     * A StateFlow conflates, so a slow collector can miss a brief state such as Stopping followed
     * at once by Verifying.
     */
    @JvmField val stateFlow: StateFlow<Locator> = _state.asStateFlow()
    /**
     * Changes only when publishSnapshot runs, so a write to timing, failure or epoch is invisible
     * here until that call follows it.
     */
    val snapshotFlowReadOnly: StateFlow<LifecycleSnapshot> = _snapshotFlow.asStateFlow()

    /**
     * Called only by publishSnapshot and the field initialiser, so it runs either under the lock
     * or before the object is shared.
     */
    private fun snapshot(): LifecycleSnapshot =
        LifecycleSnapshot(
            _state.value,
            _timing,
            _failure,
            _epoch.get()
        )

    /**
     * Holds the context of a session being stopped or cancelled when that state has one; null
     * while Verifying and after verificationCompleted, stopCompleted2, transitionToFailed,
     * markCancelled or a fresh start.
     */
    @Volatile
    @JvmField var activeSession: SessionContext? = null

    // Active start lease
    @Volatile
    private var serviceLease: StartLease? = null

    /**
     * Only one queued id is kept: each later start of a different id overwrites it. Not volatile
     * because every read and write happens under the mutex.
     */
    private var pendingSession: String? = null

    /**
     * Reads the state once without the lock, so all returned fields come from one state even if a
     * transition runs meanwhile. Example: Stopping(A, B1, CANCELLED) yields SessionRef(A, B1,
     * state, CANCELLED); Verifying(A) yields a null backend id and null reason; a state without a
     * key yields null.
     */
    fun currentSessionInfo(): SessionRef? {
        val currentState = _state.value
        val s = currentState.key ?: return null
        val bs = when (currentState) {
            is VerifyingSession -> null
            is InitializingState -> currentState.sessionContext.backendSessionId
            is ServiceStarting -> currentState.sessionContext.backendSessionId
            is RunningState -> currentState.session.backendSessionId
            is StoppingSession -> currentState.backend
            else -> null
        }
        return SessionRef(
            s,
            bs,
            currentState,
            if (currentState is StoppingSession) currentState.stopReason else null
        )
    }

    // ========== START ==========

    suspend fun startSession(localSessionId: String): BaseState = mutex.withLock {
        // Only moves state and records a queued id; the result tells the caller whether to
        // proceed. Example: Running(A), start B gives Stopping(A, CANCELLED), B pending,
        // QueuedState; start C next makes C pending and drops B; start A gives
        // RestartRejectedState.
        val current = _state.value
        Verbose.debugD("[LIFECYCLE] startSession($localSessionId) current=$current")

        when {
            // Case 1: From Idle, Stopped or Failed -> normal start
            current is IdleState || current is StoppedState || current is FailedState -> {
                // The new epoch invalidates leases tied to the previous session; clearFailure
                // without an id removes a requested outcome for any session.
                _epoch.incrementAndGet()
                serviceLease = null
                clearFailure()
                clearTimingForFreshStart()
                activeSession = null
                _state.value = VerifyingSession(localSessionId)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Verifying($localSessionId)")
                ProceedingState.INSTANCE
            }

            // Case 2: Verifying different session -> queue it and cancel
            current is VerifyingSession -> {
                // A repeated start for the same id leaves state, epoch and queue untouched, so
                // duplicate calls are harmless.
                if (current.localSessionId == localSessionId) {
                    Verbose.debugD("[LIFECYCLE] Same session already verifying, ignoring")
                     AlreadyStartingState.INSTANCE
                } else {
                    Verbose.debugD("[LIFECYCLE] Different session verifying, auto-cancelling and queueing")
                    // The bump makes any lease check fail, and the state change means a pending
                    // verificationCompleted for the old id no longer matches.
                    _epoch.incrementAndGet()
                    serviceLease = null
                    pendingSession = localSessionId
                    // Verifying has no SessionContext yet, so activeSession is null here, while
                    // the later cases keep the cancelled session's context.
                    activeSession = null

                    _state.value = StoppingSession(current.localSessionId, null,StopReason.CANCELLED)
                    publishSnapshot()
                     QueuedState.instance
                }
            }

            // Case 3: Initializing different session -> queue it and cancel current service
            current is InitializingState -> {
                if (current.sessionContext.localSessionId == localSessionId) {
                    Verbose.debugD("[LIFECYCLE] Same session already initializing, ignoring")
                     AlreadyStartingState.INSTANCE
                } else {
                    Verbose.debugD("[LIFECYCLE] Different session initializing, auto-cancelling and queueing")
                    _epoch.incrementAndGet()
                    serviceLease = null
                    pendingSession = localSessionId
                    // The cancelled context stays readable through activeSession until
                    // stopCompleted2 clears it.
                    activeSession = current.sessionContext

                    _state.value =
                        StoppingSession(current.sessionContext.localSessionId, current.sessionContext.backendSessionId,StopReason.CANCELLED)
                    publishSnapshot()
                     QueuedState.instance
                }
            }

            // Case 4: Service Starting different session -> queue it and cancel service start
            current is ServiceStarting -> {
                if (current.sessionContext.localSessionId == localSessionId) {
                    Verbose.debugD("[LIFECYCLE] Same session already service-starting, ignoring")
                     AlreadyStartingState.INSTANCE
                } else {
                    Verbose.debugD("[LIFECYCLE] Different session service-starting, auto-stopping and queueing")
                    _epoch.incrementAndGet()
                    serviceLease = null
                    pendingSession = localSessionId
                    activeSession = current.sessionContext

                    _state.value =
                        StoppingSession(current.sessionContext.localSessionId, current.sessionContext.backendSessionId,StopReason.CANCELLED)
                    publishSnapshot()
                     QueuedState.instance
                }
            }

            // Case 5: From Running different session -> queue it and stop current
            current is RunningState -> {
                if (current.session.localSessionId == localSessionId) {
                    Verbose.debugD("[LIFECYCLE] Same session already running, ignoring")
                     AlreadyRunningState.INSTANCE
                } else {
                    Verbose.debugD("[LIFECYCLE] Different session running, auto-stopping and queueing")
                    _epoch.incrementAndGet()
                    serviceLease = null
                    pendingSession = localSessionId
                    activeSession = current.session

                    _state.value =
                        StoppingSession(current.session.localSessionId, current.session.backendSessionId,StopReason.CANCELLED)
                    publishSnapshot()
                     QueuedState.instance
                }
            }

            // Case 6: From Stopping -> queue it
            current is StoppingSession -> {
                // A stop in progress is never interrupted: a different id waits in pendingSession
                // until stopCompleted2 moves it to Verifying, while restarting the id being
                // stopped is refused rather than queued.
                if (current.sessionId == localSessionId) {
                    // RESTRICTION: Wants to restart SAME session it just stopped
                    Verbose.debugW("[LIFECYCLE] REJECTING restart of session being stopped: $localSessionId")
                     RestartRejectedState()
                } else if (pendingSession == localSessionId) {
                    Verbose.debugD("[LIFECYCLE] Same session already queued, ignoring")
                     AlreadyQueued.INSTANCE
                } else {
                    Verbose.debugD("[LIFECYCLE] Queueing different session: $localSessionId")
                    pendingSession = localSessionId
                     QueuedState.instance
                }
            }

            else -> {
                // A Locator outside the handled states makes startSession throw instead of
                // silently dropping the request.
                throw NoWhenBranchMatchedException()
            }
        }
    }

    // ========== STOP ==========

    suspend fun stopSession2(reason: StopReason): SessionAction = mutex.withLock {
        // Each cancellable state goes to Stopping with the caller's reason and a new epoch;
        // Running and ServiceStarting return StoppingSession2, Verifying and Initializing return
        // ServiceStopResult.
        val current = _state.value
        Verbose.debugD("[LIFECYCLE] stopSession() current=$current")

        when (current) {
            // Case 1: Running -> stop it
            is RunningState -> {
                val session = current.session
                _epoch.incrementAndGet()
                serviceLease = null
                // clearTimingForStop keeps the background-stopped flag only for BACKGROUND or
                // UNKNOWN reasons, which is what later lets a foreground event ask for a restart.
                clearTimingForStop(reason)

                activeSession = session
                _state.value = StoppingSession(session.localSessionId, session.backendSessionId,reason)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Stopping(${session.localSessionId})")
                 StoppingSession2(session)
            }

            // Case 2: Verifying -> cancel it
            is VerifyingSession -> {
                val sid = current.localSessionId
                _epoch.incrementAndGet()
                serviceLease = null
                clearTimingForStop(reason)

                activeSession = null
                _state.value = StoppingSession(sid, null,reason)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Stopping($sid) [cancelling verification]")
                 // Verification has produced no context yet, so the result carries null.
                 ServiceStopResult(sid, null)
            }

            // Case 3: Initializing -> cancel it
            is InitializingState -> {
                val ctx = current.sessionContext
                _epoch.incrementAndGet()
                serviceLease = null
                clearTimingForStop(reason)

                activeSession = ctx
                _state.value = StoppingSession(ctx.localSessionId, ctx.backendSessionId,reason)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Stopping(${ctx.localSessionId}) [cancelling init]")
                 ServiceStopResult(ctx.localSessionId, ctx)
            }

            // Case 4: ServiceStarting -> cancel it
            is ServiceStarting -> {
                val ctx = current.sessionContext
                _epoch.incrementAndGet()
                serviceLease = null
                clearTimingForStop(reason)

                activeSession = ctx
                _state.value = StoppingSession(ctx.localSessionId, ctx.backendSessionId,reason)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Stopping(${ctx.localSessionId}) [service starting]")
                 StoppingSession2(ctx)
            }

            // Case 5: Already stopping -> ignore
            is StoppingSession -> {
                Verbose.debugD("[LIFECYCLE] Already stopping, ignoring")
                 // A second stop changes neither the reason nor the epoch.
                 AlreadyStoppingState.INSTANCE
            }

            // Case 6: Idle/Stopped/Failed -> reject
            else -> {
                Verbose.debugD("[LIFECYCLE] Not running, nothing to stop")
                 NotRunningState.INSTANCE
            }
        }
    }

    // ========== HANDLE EVENT ==========

    suspend fun handleEvent(
        event: SessionEvent
    ): SessionCommandResult = mutex.withLock {
        // Actions are collected and returned, not run; this method changes only timing and
        // failure, never _state.
        val actions = mutableListOf<SessionEvent>()

        when (event) {
            is ShortBreakConfig -> {
                // A negative delay counts as 0, which disables breaks.
                val newDelay = event.delayMs.coerceAtLeast(0L)
                val backgroundGuardWasActive = _timing.backgroundAtMs != 0L
                // If breaks are disabled while a background time is recorded, the running break is
                // kept so the matching foreground event can still resolve it; otherwise the whole
                // timing state, flags included, is rebuilt with the new delay.
                _timing = if (newDelay == 0L && backgroundGuardWasActive) {
                    // Mask 30 keeps every field but configuredDelayMs, which becomes 0.
                    ShortBreakState.copy(_timing, 0L, 0L, false, false, 30)
                } else {
                    ShortBreakState(newDelay, 0L, 0L, false, false)
                }
            }
            is DefaultMarker -> {
                // Drops any armed break and all flags.
                _timing = ShortBreakState()
            }
            is OutcomeRequested -> {
                // The epoch is stored with the request, but clearFailure matches by session id
                // only.
                _failure = RequestedOutcome(event.localSessionId, event.code, _epoch.get())
            }
            is ClearAnotherAppPause -> {
                _timing = ShortBreakState.copy(_timing, 0L, 0L, false, false, 15) // all kept but pausedForAnotherApp
            }
            is AppMovedToBackgroundEvent -> {
                val current = _state.value
                // A repeated background event during an armed break is ignored, so the first
                // background time, and the elapsed break measured from it, is kept.
                if (_timing.armedDelayMs > 0L && _timing.backgroundAtMs > 0L) {
                    // already paused in background
                } else if (_timing.configuredDelayMs > 0L) {
                    // Copies configuredDelayMs and event.nowMs in, so the foreground branch later
                    // finds armedDelayMs and backgroundAtMs set; screenshots are told to wait.
                    _timing = ShortBreakState.copy(_timing, _timing.configuredDelayMs, event.nowMs, true, true, 1)
                actions.add(SetScreenshotWaiting(true))
                } else {
                _timing = ShortBreakState.copy(_timing, 0L, 0L, true, false, 1)

                // With no break configured, leaving the app asks for a stop of any session past
                // startSession; Stopping, Stopped, Idle and Failed produce no action.
                if (current is RunningState || current is ServiceStarting || current is InitializingState || current is VerifyingSession) {
                    val sid = current.key
                    val failure = _failure
                    // Example: Running(A) with RequestedOutcome(A) gives StopSession(true); with
                    // RequestedOutcome(B) or none it gives StopSession(false); a null or empty key
                    // never fails.
                    val shouldFail = !sid.isNullOrEmpty() &&
                        failure is RequestedOutcome &&
                        failure.localSessionId == sid
                    actions.add(StopSession(shouldFail))
                }}
            }
            is AppMovedToForegroundEvent -> {
                if (_timing.armedDelayMs > 0L && _timing.backgroundAtMs > 0L) {
                    // Clamped so a clock that went backwards counts as zero elapsed, which falls
                    // within the break.
                    val elapsed = (event.nowMs - _timing.backgroundAtMs).coerceAtLeast(0L)
                    val armed = _timing.armedDelayMs
                    val configured = _timing.configuredDelayMs
                    // Example: background at 10_000 with 5_000 armed; foreground at 13_000 gives
                    // elapsed 3_000 < 5_000, so the break resumes and a 3_000 ms gap is filled; at
                    // 16_000 elapsed is 6_000, so the session stops, not failing, and DefaultSink
                    // is added.
                    val withinBreak = elapsed < armed
                    // Disarmed before the actions are built, so a repeated foreground event takes
                    // the else branch.
                    _timing = ShortBreakState.copy(_timing, 0L, 0L, false, false, 1)
                    actions.add(SetScreenshotWaiting(false))
                    if (withinBreak) {
                        actions.add(ResumeShortBreak(elapsed, configured))
                        actions.add(FillBlackFrameGap(elapsed))
                    } else {
                        actions.add(StopSession(false))
                        actions.add(DefaultSink())
                    }
                } else {
                    // Read before the flags are cleared below, since the restart decision needs
                    // the old value.
                    val wasBackgroundStopped = _timing.backgroundStopped
                    _timing = ShortBreakState.copy(_timing, 0L, 0L, false, false, 7) // both flags cleared
                    val current = _state.value
                    val canRestart = when (current) {
                        is StoppedState -> true
                        // error codes at ordinals 1, 2 and 5 do not allow an automatic restart
                        is FailedState -> when (current.reason.ordinal) {
                            1, 2, 5 -> false
                            else -> true
                        }
                        else -> false
                    }
                    // Only Stopped and restartable Failed states qualify, and because the flag was
                    // just cleared a second foreground event will not request DefaultSink again.
                    if (wasBackgroundStopped && canRestart) {
                        actions.add(DefaultSink())
                    }
                }
            }
            else -> {}
        }
        // Runs for every event, including ignored ones, so timing and failure changes always reach
        // snapshot observers.
        publishSnapshot()

        val newState = _state.value
        // State and epoch are read inside the lock, so they match the returned actions.
        SessionCommandResult(newState, actions, _epoch.get())
    }


    // ========== PHASE HANDLERS ==========

    suspend fun contextPhaseCompleted(
        context: SessionContext
    ): Boolean = mutex.withLock {
        // Advances CONTEXT to ACTIVITY only for the same local id, replacing the stored context
        // with the one passed in; there is no epoch check, and calls arriving in any other state
        // return false.
        val current = _state.value

        if (current is InitializingState &&
            current.sessionContext.localSessionId == context.localSessionId &&
            current.phase == Phase.CONTEXT
        ) {
            _state.value = InitializingState(context, Phase.ACTIVITY)
            publishSnapshot()
            Verbose.debugD("[LIFECYCLE] State -> Initializing(${context.localSessionId}, ACTIVITY)")
             true
        } else {
            Verbose.debugW("[LIFECYCLE] contextPhaseCompleted ignored - state=$current")
             false
        }
    }

    // ========== INTERNAL TRANSITIONS ==========

    suspend fun requestServiceStart(
        context: SessionContext
    ): SessionEvent = mutex.withLock {
        // At ACTIVITY phase a lease stamped with the current epoch is stored and granted; a repeat
        // request while ServiceStarting for the same id returns the stored lease, so a retry does
        // not invalidate the first grant.
        val current = _state.value

        if (current is InitializingState) {
            if (current.sessionContext.localSessionId == context.localSessionId && current.phase == Phase.ACTIVITY) {
                val lease = StartLease(_epoch.get(), context.localSessionId)
                serviceLease = lease
                _state.value = ServiceStarting(context)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> ServiceStarting(${context.localSessionId})")
                LeaseGranted(lease)
            } else {
                Verbose.debugW("[LIFECYCLE] serviceStartRequested ignored - state=$current")
                Rejected("Invalid initialization phase for service start")
            }
        } else if (current is ServiceStarting) {
            if (current.sessionContext.localSessionId == context.localSessionId) {
                // A fresh lease is made and stored only if none is held.
                val lease = serviceLease ?: StartLease(_epoch.get(), context.localSessionId).also {
                    serviceLease = it
                }
                LeaseGranted(lease)
            } else {
                Verbose.debugW("[LIFECYCLE] serviceStartRequested ignored - state=$current")
                Rejected("Different session is already service-starting")
            }
        } else {
            Verbose.debugW("[LIFECYCLE] serviceStartRequested ignored - state=$current")
            Rejected("Lifecycle state does not allow service start")
        }
    }

    suspend fun verificationCompleted(
        context: SessionContext
    ): Boolean = mutex.withLock {
        val current = _state.value

        // The passed-in context becomes the one carried through the Initializing phases, and any
        // old lease or active context is dropped.
        if (current is VerifyingSession &&
            current.localSessionId == context.localSessionId
        ) {
            activeSession = null
            serviceLease = null
            _state.value = InitializingState(context, Phase.CONTEXT)
            publishSnapshot()
            Verbose.debugD("[LIFECYCLE] State -> Initializing(${context.localSessionId}, CONTEXT)")
             true
        } else {
            Verbose.debugW("[LIFECYCLE] verificationCompleted ignored - state=$current, expected Verifying(${context.localSessionId})")
             false
        }
    }

    suspend fun failSession(
        localSessionId: String,
        reason: ErrorCode,
        message: String?
    ) = mutex.withLock {
        val current = _state.value

        // Only verification of the matching id can fail through here; unlike transitionToFailed,
        // it leaves pendingSession, timing, failure and epoch untouched.
        if (current is VerifyingSession && current.localSessionId == localSessionId) {
            _state.value = FailedState(reason, message)
            publishSnapshot()
            Verbose.debugD("[LIFECYCLE] State -> Failed($reason, $message)")
        } else {
            Verbose.debugW("[LIFECYCLE] verificationFailed ignored - state=$current")
        }
    }

    suspend fun transitionToFailed(
        reason: ErrorCode,
        message: String?
    ) = mutex.withLock {
        // Forces Failed from any state, dropping the queue, lease, active context, every requested
        // outcome and break timing; the epoch is kept, yet leases stop matching because the state
        // is no longer ServiceStarting.
        Verbose.debugW("[LIFECYCLE] Transition to Failed($reason) from ${_state.value}")
        pendingSession = null
        activeSession = null
        serviceLease = null
        clearFailure()
        clearTimingForFreshStart()
        _state.value = FailedState(reason, message)
        publishSnapshot()
    }

    suspend fun shouldProceed2(localSessionId: String): Boolean = mutex.withLock {
        val current = _state.value
        // True only while the state belongs to this id and no RequestedOutcome names it, so any
        // call made after a stop has begun returns false.
        val matches = when (current) {
            is VerifyingSession -> current.localSessionId == localSessionId
            is InitializingState -> current.sessionContext.localSessionId == localSessionId
            is ServiceStarting -> current.sessionContext.localSessionId == localSessionId
            is RunningState -> current.session.localSessionId == localSessionId
            else -> false
        }

        val notManuallyStopped = _failure.let {
            !(it is RequestedOutcome && it.localSessionId == localSessionId)
        }

        val result = matches && notManuallyStopped
        if (!result) {
            Verbose.debugD("[LIFECYCLE] shouldProceed($localSessionId) = false, current=$current")
        }

        result
    }

    suspend fun isLeaseActive(lease: StartLease): Boolean = mutex.withLock {
        val current = _state.value
        // Same conditions as the check in ackServiceStarted, without the transition. Example: a
        // lease granted at epoch 4 stops matching once a stop bumps the epoch to 5, even if the
        // same id later reaches ServiceStarting again.
        return current is ServiceStarting &&
            current.sessionContext.localSessionId == lease.localSessionId &&
            serviceLease == lease &&
            lease.epoch == _epoch.get()
    }

    suspend fun ackServiceStarted(
        lease: StartLease
    ): Boolean = mutex.withLock {
        val current = _state.value
        // Already Running for this id counts as success, so a duplicate ack is harmless.
        if (current is RunningState && current.session.localSessionId == lease.localSessionId) {
            return true
        }
        if (
            current is ServiceStarting &&
            current.sessionContext.localSessionId == lease.localSessionId &&
            serviceLease == lease &&
            lease.epoch == _epoch.get()
        ) {
            _state.value = RunningState(current.sessionContext)
            publishSnapshot()
            // The lease is dropped once used, so a later ack succeeds only through the Running
            // check above.
            serviceLease = null
            Verbose.debugD("[LIFECYCLE] ackServiceStarted -> Running(${lease.localSessionId})")
            true
        } else {
            Verbose.debugW("[LIFECYCLE] ackServiceStarted ignored - lease=$lease state=$current activeLease=$serviceLease epoch=${_epoch.get()}")
            false
        }
    }

    suspend fun stopCompleted2(): String? = mutex.withLock {
        val current = _state.value
        Verbose.debugD("[LIFECYCLE] stopCompleted() current=$current")

        // Clears only the stopped session's requested outcome; a queued id starts verifying under
        // a new epoch and is returned for the caller to verify, otherwise the state becomes
        // Stopped and null is returned. Outside Stopping nothing changes.
        return if (current is StoppingSession) {
            val queued = pendingSession
            pendingSession = null
            activeSession = null
            serviceLease = null
            clearFailure(current.sessionId)

            if (queued != null) {
                _epoch.incrementAndGet()
                _state.value = VerifyingSession(queued)
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Verifying($queued) [pending session]")
                return queued
            } else {
                _state.value = StoppedState.instance
                publishSnapshot()
                Verbose.debugD("[LIFECYCLE] State -> Stopped")
            }

            null
        } else {
            Verbose.debugW("[LIFECYCLE] stopCompleted called but not in Stopping state")
            null
        }
    }

    suspend fun consumePendingSession(session: String?): Boolean = mutex.withLock {
        // Clears the queue only when it holds exactly this id; passing null while nothing is
        // queued also returns true.
        if  (pendingSession == session) {
            pendingSession = null
            return true
        }
        return false
    }


    /** Hands an event to the state machine from a caller that can't suspend. */
    fun sendCommandBlocking(event: SessionEvent): SessionCommandResult = runBlocking { handleEvent(event) }

    /**
     * These three read without the lock; each is one coherent value, but separate reads may
     * straddle a transition, whereas snapshotFlowReadOnly gives a matching set.
     */
    val epoch: Long get() = _epoch.get()

    val timing: ShortBreakState get() = _timing

    val failure: SessionOutcome get() = _failure

    /** A verified session that is not started after all ends here: Verifying -> Stopped. */
    suspend fun markCancelled(reason: StopReason) = mutex.withLock {
        val current = _state.value
        // Goes from Verifying straight to Stopped without a Stopping step, so no stopCompleted2
        // follows; any other state is left alone.
        if (current is VerifyingSession) {
            _epoch.incrementAndGet()
            serviceLease = null
            activeSession = null
            _state.value = StoppedState.instance
            publishSnapshot()
            Verbose.debugD("[LIFECYCLE] State -> Stopped [${current.localSessionId} cancelled: $reason]")
        }
    }

    suspend fun clearPendingSession() = mutex.withLock {
        // Drops a queued id without touching a stop in progress, so stopCompleted2 then ends in
        // Stopped.
        pendingSession = null
    }

    // ========== HELPER FUNCTIONS ==========

    private fun clearFailure(session: String? = null) {
        val f = _failure
        // With no id every RequestedOutcome is cleared, with an id only that session's; any other
        // outcome is kept either way.
        if (f is RequestedOutcome && (session == null || f.localSessionId == session)) {
            _failure = NoneState.INSTANCE
        }
    }

    private fun clearTimingForFreshStart() {
        _timing = ShortBreakState.copy(_timing, 0L, 0L, false, false, 1)
    }

    private fun clearTimingForStop(reason: StopReason) {
        // Example: backgroundStopped true with reason BACKGROUND stays true; the same state with
        // CANCELLED becomes false.
        _timing = ShortBreakState.copy(
            _timing, 0L, 0L,
            _timing.backgroundStopped && (reason == StopReason.BACKGROUND || reason == StopReason.UNKNOWN),
            false, 1
        )
    }

    private fun publishSnapshot() {
        // Must follow every change observers should see; the callers change epoch, timing and
        // state first, so the snapshot reflects all of them.
        _snapshotFlow.value = snapshot()
    }

    companion object {
        /**
         * Holds a shared instance; nothing in this class assigns it.
         */
        @Volatile
        @JvmField var instance : LifecycleManager? = null
    }
}
