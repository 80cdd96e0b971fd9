/*
 * Decides whether a session start request becomes a recorded session, turning every trigger into a
 * VerificationOutcome. requestSession first runs prepareSessionVerification under the shared
 * stateMutex, where lifecycle state, preconditions and the app key are checked and a new local id
 * is registered with lifecycleManager. The lock is then released and verifyQueuedSession calls the
 * verification service; a queued id first waits for the lifecycle to reach the verifying state. A
 * Success2 response passes a foreground check, app key storage, offline limits and callbacks
 * before a SessionContext is returned, while failures and exceptions mark the session failed in
 * lifecycleManager. registerPendingSession, guarded by startMutex, separately ensures settings are
 * applied once per local session id.
 */
package app.session

import android.content.Context
import android.text.TextUtils
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import app.util.StorageUtils

/**
 * Handles session start requests from all entry points.
 *
 * **Responsibilities:**
 * - Handle manual session starts
 * - Handle background → foreground transitions
 * - Enforce preconditions and offline session limits
 * - Notify [SessionTracker] about verification results
 * - Coordinate with [SessionVerificationService]
 *
 * **Thread Safety:**
 * - Precondition checks and session registration run under [stateMutex]
 * - The verification network call runs outside the mutex
 */
class SessionManager1(
    private val appContext: Context,
    private val verificationService: SettingsRepository,
    private val settingsApplier: SettingsApplier,
    private val sessionRepository: SessionDataStore,
    private val uxConfigRepository: ConfigHolder,
    private val contextBuilder: SessionDataProvider,
    private val offlineSessionManager: OfflineSessionCounter?, // Offline session count tracker
    private val sessionCallback: SessionTracker?,
    private val stateMutex: Mutex,
    private val cancelStateManager: CancelStateManager?, // Cancel session state manager
    val lifecycleManager: LifecycleManager, // Lifecycle state machine
    val asyncScope: CoroutineScope // Scope for fire-and-forget callback work
) : ActionMarker {

    companion object {
        /**
         * Appears only in the offline limit log message; the session still proceeds with recording
         * disabled, so no returned outcome carries this reason.
         */
        private const val OFFLINE_LIMIT_REACHED_REASON = "MAX_OFFLINE_SESSIONS_REACHED"
    }

    // Local session ids whose settings have already been applied
    private val pendingSessions = mutableSetOf<String>()
    /**
     * Upper bound, in milliseconds, for the wait in shouldProceed2; 30_000 means a queued session
     * gives up after 30 seconds and its pending entry is consumed.
     */
    private val timeoutMillis = 30_000L

    /**
     * Guards [pendingSessions] so settings are applied only once per session.
     */
    private val startMutex = Mutex()

    /**
     * Request a session with unified logic for all entry points.
     */
    suspend fun requestSession(request: SessionEvent2): VerificationOutcome {
        // Two phases: a Complete preparation already holds the final outcome (skip, in progress or
        // failure) and no network call is made; a Ready one carries the registered local id and
        // goes on to verification after stateMutex has been released.
        return when (val preparation = prepareSessionVerification(request)) {
            is PreparationResult.Complete -> preparation.result
            is PreparationResult.Ready -> verifyQueuedSession(preparation)
        }
    }

    /**
     * Prepare session verification with minimal blocking logic.
     *
     * This method focuses on:
     * 1. Acquiring state mutex for fast state checks
     * 2. Checking preconditions (opt-out, manual stop, etc.)
     * 3. Resolving app key
     * 4. Building verification context
     * 5. **Registering the session with lifecycleManager.startSession() INSIDE MUTEX**
     *
     * The lifecycle registration happens inside the mutex so that state checks and
     * session registration are atomic.
     *
     * The actual verification network call happens OUTSIDE the mutex to avoid blocking.
     *
     * @param request The session start request
     * @return PreparationResult indicating whether verification can proceed or is complete
     */
    private suspend fun prepareSessionVerification(request: SessionEvent2): PreparationResult {
        // Only hold mutex for fast state checks - not during network calls
        return stateMutex.withLock {
            // withLock is inline and releases stateMutex in a finally block, so each early return
            // below leaves the lock free; everything up to the Ready result, including
            // lifecycleManager.startSession, runs while other callers wait, which keeps the state
            // check and the registration atomic.
            val trigger = request.trigger()

            Verbose.debugI("[SESSION_START_REQUEST] Trigger=$trigger State=${lifecycleManager.stateFlow.value}", Verbose.LogTag.SESSION)

            // Check if already active
            val currentState = lifecycleManager.stateFlow.value
            // A running session is reported as skipped with SESSION_ALREADY_ACTIVE, while
            // verifying, initializing and service starting all map to AlreadyInProgress; any other
            // state falls through to the precondition checks.
            when (currentState) {
                is RunningState ->
                    run {
                        Verbose.debugW(
                            "[SESSION_ALREADY_ACTIVE] Trigger=$trigger State=RUNNING " +
                                    "Result=SKIPPED Reason=SESSION_ALREADY_ACTIVE",
                            Verbose.LogTag.SESSION
                        )
                        return PreparationResult.Complete(
                        SkippedResult(
                            SkipReason.SESSION_ALREADY_ACTIVE,
                            "Session is already active",
                            request,
                            null
                        )
                        )
                    }
                is VerifyingSession ->
                    run {
                        Verbose.debugW(
                            "[SESSION_IN_PROGRESS] Trigger=$trigger State=VERIFYING " +
                                    "Result=ALREADY_IN_PROGRESS",
                            Verbose.LogTag.SESSION
                        )
                        return PreparationResult.Complete(
                        AlreadyInProgress(request)
                        )
                    }
                is InitializingState ->
                    run {
                        Verbose.debugW(
                            "[SESSION_INITIALIZING] Trigger=$trigger State=INITIALIZING " +
                                    "Result=ALREADY_IN_PROGRESS",
                            Verbose.LogTag.SESSION
                        )
                        return PreparationResult.Complete(
                        AlreadyInProgress(request)
                        )
                    }
                is ServiceStarting ->
                    run {
                        Verbose.debugW(
                            "[SESSION_SERVICE_STARTING] Trigger=$trigger State=SERVICE_STARTING " +
                                    "Result=ALREADY_IN_PROGRESS",
                            Verbose.LogTag.SESSION
                        )
                        return PreparationResult.Complete(
                        AlreadyInProgress(request)
                        )
                    }
                else -> Unit
            }

            // Check preconditions
            val preconditionFailure = checkPreconditions(request)
            // checkPreconditions returns null when every check passes; otherwise it returns either
            // a SkippedResult or a Failure, so exactly one of the two casts in the log below is
            // non-null.
            if (preconditionFailure != null) {
                Verbose.debugW(
                    "[SESSION_PRECONDITION_FAILED] Trigger=$trigger " +
                            "SkipReason=${(preconditionFailure as? SkippedResult)?.reason} " +
                            "FailureReason=${(preconditionFailure as? Failure)?.reason}",
                    Verbose.LogTag.SESSION
                )
                return PreparationResult.Complete(preconditionFailure)
            }

            // Resolve app key
            val appKey = resolveAppKey(request)
            // A null key fails with INVALID_CONFIGURATION before any id is created or registered,
            // so the lifecycle is left untouched.
            if (appKey == null) {
                Verbose.e("App key is missing or invalid", Verbose.LogTag.SESSION)
                return PreparationResult.Complete(
                    Failure(
                        FailureReason.INVALID_CONFIGURATION,
                        "No app key provided",
                        null,
                        request
                    )
                )
            }

            // Build local session id
            val localId = UUID.randomUUID().toString() +
                "-" +
                System.currentTimeMillis().hashCode()

            // Register session INSIDE mutex: checks state AND registers session before releasing mutex
            val registrationResult = lifecycleManager.startSession(localId)
            // localId is a random UUID joined by a dash to the Int hash of the current time in
            // milliseconds; Long.hashCode folds the high and low 32 bits together, so the suffix
            // can be negative and the id then contains a double dash.
            Verbose.debugD("[LIFECYCLE] startSession($localId) result: $registrationResult")

            // React to registration result
            val queued = when (registrationResult) {
                is ProceedingState -> false
                is QueuedState -> {
                    // A queued session gets no verification context now; verifyQueuedSession
                    // builds it after the lifecycle has handed this id the verifying state.
                    Verbose.debugI("[LIFECYCLE] Session $localId queued, deferring verification")
                    true
                }
                is AlreadyStartingState -> {
                    // AlreadyStarting and AlreadyQueued both report AlreadyInProgress, matching
                    // how the state checks above treat starting states.
                    Verbose.debugW("[LIFECYCLE] Session already starting, skipping")
                    return PreparationResult.Complete(AlreadyInProgress(request))
                }
                is AlreadyRunningState -> {
                    Verbose.debugW("[LIFECYCLE] Session already running, skipping")
                    return PreparationResult.Complete(
                        SkippedResult(
                            SkipReason.SESSION_ALREADY_ACTIVE,
                            "Session is already running",
                            request,
                            null
                        )
                    )
                }
                is AlreadyQueued -> {
                    Verbose.debugW("[LIFECYCLE] Session already queued, skipping")
                    return PreparationResult.Complete(AlreadyInProgress(request))
                }
                else -> {
                    // Any other registration result is treated as a session being stopped and
                    // rejected with SESSION_START_REJECTED.
                    Verbose.debugW("[LIFECYCLE] Session start rejected: Cannot restart session being stopped")
                    return PreparationResult.Complete(
                        SkippedResult(
                            SkipReason.SESSION_START_REJECTED,
                            "Cannot restart session being stopped",
                            request,
                            null
                        )
                    )
                }
            }

            // Create verification context under the lock if ready, otherwise defer until processed
            val verificationContext = if (queued) {
                null
            } else {
                // For a proceeding session the payload is built while stateMutex is still held;
                // only the network call is left for after the lock.
                contextBuilder.createTriggerPayload(request)
            }

            // Ready carries everything verifyQueuedSession needs, so that method rereads lifecycle
            // state only during the queued wait.
            return PreparationResult.Ready(
                request = request,
                trigger = trigger,
                appKey = appKey,
                verificationContext = verificationContext,
                localSessionId = localId,
                queued = queued
            )
        }
        // Mutex released - now do network call if Ready
    }

    private suspend fun verifyQueuedSession(request: PreparationResult.Ready): VerificationOutcome {
        // Runs without stateMutex, so other requests can be prepared meanwhile; it returns one
        // outcome for the local id registered during preparation.
        val appKey = request.appKey
        val sessionId = request.localSessionId
        var verificationContext = request.verificationContext

        // Only queued ids wait: shouldProceed2 blocks up to timeoutMillis, and anything but a
        // verifying state for this exact id ends as AlreadyInProgress without calling the service.
        if (request.queued) {
            if (!shouldProceed2(sessionId)) {
                Verbose.debugW(
                    "[LIFECYCLE] Queued session $sessionId no longer pending; skipping verification"
                )
                return AlreadyInProgress(request.request)
            }
        }

        // Null here means the session was queued; the payload is built now, after the wait, from
        // the original request.
        if (verificationContext == null) {
            verificationContext = contextBuilder.createTriggerPayload(request.request)
        }

        // An exception from verify is logged and turned into a failed lifecycle state plus
        // Failure(UNKNOWN) by handleVerificationError; a returned failure instead goes through
        // handleVerificationFailure, which maps its reason.
        val rawResponse = try {
            verificationService.verify(verificationContext, appKey)
        } catch (e: Exception) {
            Verbose.e("Session verification failed: ${e.message}", Verbose.LogTag.SESSION)
            return handleVerificationError(request.request, sessionId, e)
        }

        // Every response that is not Success2 is cast to FailureResult.
        return when (rawResponse) {
            is Success2 -> handleVerificationSuccess(
                cachedSettings = rawResponse,
                request = request.request,
                appKey = appKey,
                sessionId = sessionId
            )

            else -> handleVerificationFailure(
                failure = rawResponse as FailureResult,
                request = request.request,
                appKey = appKey,
                sessionId = sessionId
            )
        }
    }

    /**
     * StateFlow.first checks the current value before waiting for new ones, so an already
     * verifying state returns at once. Only the first VerifyingSession seen counts: if it belongs
     * to another local id the result is false and this id is not consumed. On timeout the pending
     * entry for this id goes to consumePendingSession before returning false.
     */
    suspend fun shouldProceed2(sessionId: String): Boolean {
        // Wait (bounded) for the lifecycle to reach the verifying state
        val verifyingState = withTimeoutOrNull(timeoutMillis) {
            lifecycleManager.stateFlow.first { state ->
                state is VerifyingSession
            }
        }

        return if (verifyingState != null) {
            // Example: the state becomes VerifyingSession for id A while this call waits for id B;
            // first returns that state and the id comparison gives false.
            verifyingState is VerifyingSession && verifyingState.localSessionId == sessionId
        } else {
            lifecycleManager.consumePendingSession(sessionId)
            false
        }
    }

    /** The session reached Running with its activity: the start this use case handled is done. */
    fun onSessionActivated(sessionContext: SessionContext) {
        // Only logs; no state in this class changes here.
        Verbose.debugI("[SESSION_ACTIVATED] SessionId=${sessionContext.localSessionId}", Verbose.LogTag.SESSION)
    }

    /**
     * Applies settings at most once per local session id: startMutex serializes callers, and the
     * id is added only after applySettings returns, so if applySettings throws the id stays absent
     * and a later call tries again. Ids are never removed from pendingSessions in this class.
     */
    public suspend fun registerPendingSession(sessionContext: SessionContext) {
        startMutex.withLock {
            if (!pendingSessions.contains(sessionContext.localSessionId)) {
                settingsApplier.applySettings(sessionContext)
                pendingSessions.add(sessionContext.localSessionId)
            }
        }
    }

    private fun resolveAppKey(request: SessionEvent2): String? {
        // Only a manual start carries its own key in its configuration; every other trigger,
        // including IdleState2 and IdleState3, reads the stored config.
        return when (request) {
            is ManualStart -> request.configuration.appKey
            is IdleState2 -> uxConfigRepository.getConfig().appKey
            is IdleState3 -> uxConfigRepository.getConfig().appKey
            else -> uxConfigRepository.getConfig().appKey
        }
    }

    /**
     * Checks run in a fixed order and the first failing one decides the outcome: manual stop,
     * opt-out, multi-session for foreground resume only, then a killed app key read from lifecycle
     * state.
     */
    private fun checkPreconditions(request: SessionEvent2): VerificationOutcome? {
        val trigger = request.trigger()

        // Check manual stop at the SDK level (but explicit new session requests should bypass)
        val isStoppedManually = sessionRepository.stopRequested
        Verbose.debugI("[PRECONDITION_CHECK_STOPPED] Trigger=$trigger IsStoppedManually=$isStoppedManually", Verbose.LogTag.SESSION)
        // IdleState3 is the one request type that passes a manual stop; every other type is
        // skipped with MANUALLY_STOPPED.
        if (isStoppedManually) {
            // Explicit IdleState3 requests continue despite the manual stop.
            if (request !is IdleState3) {
                Verbose.debugW(
                    "[PRECONDITION_FAILED_STOPPED] Trigger=$trigger Reason=MANUALLY_STOPPED Result=SKIPPED",
                    Verbose.LogTag.SESSION
                )
                return SkippedResult(
                    SkipReason.MANUALLY_STOPPED,
                    "SDK has been manually stopped",
                    request,
                    null
                )
            } else {
                Verbose.debugW(
                    "[PRECONDITION_BYPASS_STOPPED] Trigger=$trigger Reason=EXPLICIT_NEW_SESSION Result=CONTINUE",
                    Verbose.LogTag.SESSION
                )
            }
        }

        // Check user opt-out
        val hasOptedOut = appContext
            .getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            .getBoolean("opt_out", false)
        // Opt-out is read from a private SharedPreferences file on every request, defaulting to
        // false when the key is absent; it is the only precondition that yields a Failure rather
        // than a SkippedResult.
        Verbose.debugI("[PRECONDITION_CHECK_OPTOUT] Trigger=$trigger HasOptedOut=$hasOptedOut", Verbose.LogTag.SESSION)
        if (hasOptedOut) {
            Verbose.e("User has opted out of tracking", Verbose.LogTag.SESSION)
            return Failure(
                FailureReason.USER_OPTED_OUT,
                "User has opted out",
                null,
                request
            )
        }

        // Check multi-session for foreground resume
        if (request is IdleState2) {
            // Only IdleState2 requests need multi-session recording; any status other than ENABLED
            // skips them, while other triggers ignore this setting.
            val config = uxConfigRepository.getConfig()
            Verbose.debugI(
                "[PRECONDITION_CHECK_MULTISESSION] Trigger=$trigger " +
                        "MultiSessionStatus=${config.multiSessionRecordStatus}",
                Verbose.LogTag.SESSION
            )
            if (config.multiSessionRecordStatus != UXConfig.MultiSessionRecordStatus.ENABLED) {
                Verbose.debugW(
                    "[PRECONDITION_FAILED_MULTISESSION] Trigger=$trigger " +
                            "MultiSessionStatus=${config.multiSessionRecordStatus} " +
                            "Reason=MULTI_SESSION_DISABLED Result=SKIPPED",
                    Verbose.LogTag.SESSION,
                )
                return SkippedResult(
                    SkipReason.MULTI_SESSION_DISABLED,
                    "Multi-session recording is disabled",
                    request,
                    null
                )
            }
        }

        // Check app key kill status via lifecycle manager
        val lifecycleState = lifecycleManager.stateFlow.value
        // The app key counts as killed only when the lifecycle sits in FailedState with reason
        // INVALID_APP_KEY; handleVerificationFailure passes that code to failSession for both
        // INVALID_APP_KEY and APP_KEY_KILLED responses.
        val isAppKeyKilled = lifecycleState is FailedState &&
            lifecycleState.reason == ErrorCode.INVALID_APP_KEY
        Verbose.debugI(
            "[PRECONDITION_CHECK_APPKEY] Trigger=$trigger " +
                    "LifecycleState=$lifecycleState " +
                    "IsAppKeyKilled=$isAppKeyKilled",
            Verbose.LogTag.SESSION
        )
        if (isAppKeyKilled) {
            Verbose.debugW(
                "[PRECONDITION_FAILED_APPKEY] Trigger=$trigger " +
                        "Reason=APP_KEY_KILLED Result=SKIPPED",
                Verbose.LogTag.SESSION
            )
            return SkippedResult(
                SkipReason.APP_KEY_KILLED,
                "App key is killed",
                request,
                null
            )
        }

        Verbose.debugI("[PRECONDITION_PASSED] Trigger=$trigger AllChecksPass=true", Verbose.LogTag.SESSION)
        // Null tells prepareSessionVerification to go on to app key resolution.
        return null
    }

    /**
     * Handle successful verification.
     * Checks the foreground state before committing to start the session.
     */
    private suspend fun handleVerificationSuccess(
        cachedSettings: Success2,
        request: SessionEvent2,
        appKey: String,
        sessionId: String
    ): VerificationOutcome {
        // currentCachedSettings is reassigned when the offline limit is hit, and every later step,
        // including the callback, reads the reassigned value.
        var currentCachedSettings = cachedSettings
        val isManualStart = request is ManualStart
        // The trigger label is used only in log lines; types other than the three listed get the
        // internal label.
        val trigger = when (request) {
            is ManualStart -> "Manual"
            is IdleState2 -> "ForegroundResume"
            is IdleState3 -> "NewSession"
            else -> "Internal(validateAndStartVerification)"
        }

        // Create session context
        var sessionContext = createSessionContext(
            cachedSettings = currentCachedSettings,
            localSessionId = sessionId
        )

        // Check foreground state right after verification completes,
        // the last check before committing to actually starting the session
        val hasSignalOfLifecycleEvents = ForegroundStateTracker.registered
        // The session context, and with it the session directory, already exists before this
        // check, so a background skip still returns it. Start is allowed when no lifecycle signal
        // is registered yet or at least one activity is counted; example: registered true with
        // count 0 takes the background branch, registered false with count 0 proceeds.
        val activityCount = ForegroundStateTracker.activityCount.get()
        val isInForeground = activityCount > 0

        // [VERIFY_FOREGROUND_CHECK] Log foreground check result
        Verbose.debugD("Foreground check: $isInForeground (activity count: $activityCount)")
        Verbose.i(
            "[VERIFY_FOREGROUND_CHECK] HasSignal=$hasSignalOfLifecycleEvents IsInForeground=$isInForeground" +
                    "Trigger=$trigger AppKey=${appKey.take(8)}",
            Verbose.LogTag.VERIFY
        )

        // Auto-start is allowed when we don't yet have any lifecycle signal OR when the app is in foreground.
        if (!hasSignalOfLifecycleEvents || isInForeground) {
            // Continue with normal session start flow
        } else {
            // App is in background - do not start the session.

            // Backend session id, if available (for cancel)
            val orphanedSessionId = cachedSettings.verifiedSettings.sessionId

            Verbose.w(
                "[VERIFY_SKIPPED_BACKGROUND] App is in background, skipping session start. " +
                        "Trigger=$trigger AppKey=${appKey.take(8)} SessionId=$orphanedSessionId",
                Verbose.LogTag.VERIFY
            )

            // If we have a sessionId, enqueue backend cancel immediately
            if (orphanedSessionId != null) {
                // The backend session is cancelled only when the response carried a session id and
                // a cancel manager was supplied; otherwise the orphan is just logged.
                if (cancelStateManager != null) {
                    val reason = BackgroundReason.ALREADY_IN_BACKGROUND
                    cancelStateManager.enqueueCancel(orphanedSessionId, reason)
                    Verbose.i(
                        "[VERIFY_CANCEL_ORPHANED] Enqueued backend cancel for orphaned session. " +
                                "SessionId=$orphanedSessionId Reason=ALREADY_IN_BACKGROUND",
                        Verbose.LogTag.VERIFY
                    )
                } else {
                    Verbose.w(
                        "[VERIFY_CANCEL_ORPHANED] Cannot cancel orphaned session - " +
                                "CancelStateManager not available. SessionId=$orphanedSessionId",
                        Verbose.LogTag.VERIFY
                    )
                }
            }

            // Update lifecycle state to reflect cancellation
            lifecycleManager.markCancelled(StopReason.UNKNOWN)

            // Clean up pending session gate
            lifecycleManager.clearPendingSession()

            // Before returning, the lifecycle was marked cancelled with StopReason.UNKNOWN and its
            // pending session gate cleared; the outcome still carries the verified context.
            return SkippedResult(
                SkipReason.APP_IN_BACKGROUND,
                "Verification succeeded but app is in background",
                request,
                sessionContext
            )
        }

        // A null backend id is shown as the cache fallback text; this string is used only in logs.
        val sessionIdentifier = currentCachedSettings.verifiedSettings.sessionId ?: "N/A (cache fallback)"
        val cacheFallback = currentCachedSettings.metadata.fallbackFromCache

        Verbose.debugI(
            "[SESSION_VERIFY_SUCCESS] Trigger=$trigger AppKey=${appKey.take(8)} " +
                    "SessionId=$sessionIdentifier " +
                    "RecordingEnabled=${currentCachedSettings.verifiedSettings.recordingEnabled} " +
                    "UploadEnabled=${currentCachedSettings.verifiedSettings.uploadEnabled} " +
                    "IsOfflineSession=${currentCachedSettings.metadata.offlineSession} " +
                    "CacheFallback=$cacheFallback",
            Verbose.LogTag.SESSION
        )
        Verbose.i("Session verified successfully", Verbose.LogTag.SESSION)

        // Save app key
        try {
            // The stored keys are read, extended with appKey when absent so a key is not stored
            // twice, and written back as one comma-joined string; any exception is reported as an
            // analytics event and does not stop the session start.
            val keys = AppKeyStorage.read()
            if (!keys.contains(appKey)) {
                keys.add(appKey)
            }
            AppKeyStorage.save(TextUtils.join(",", keys))
        } catch (e: Exception) {
            val report = AnalyticsEventBuilder().event("AppKeyStorage::saveAppKey()")
            report.add("reason", e.message)
            report.send(2)
        }

        // Check offline session limits if applicable
        if (sessionContext.backendMissing) {
            // Example: limits present with only maxPendingSessions 3 and a stored count of 3 gives
            // 3 < 3 false, so the counter is not incremented and the session continues with
            // modified settings; with no limits at all the cap is 5.
            val verifyLimits = currentCachedSettings.metadata.verifyLimits
            // Use maxOfflineVideos, then maxPendingSessions, then the default limit
            val maxAllowed = verifyLimits?.maxOfflineVideos
                ?: verifyLimits?.maxPendingSessions
                ?: 5
            Verbose.debugD("[SESSION_OFFLINE_CHECK] Checking offline limits: maxAllowed=$maxAllowed")
            // A null offlineSessionManager skips the limit entirely and only logs. The count is
            // compared while holding the manager's monitor, and the increment happens after that
            // block.
            offlineSessionManager?.let { manager ->
                val withinLimit = synchronized(manager) {
                    val belowLimit = manager.getOfflineSessionCount() < maxAllowed
                    Verbose.debugD("")
                    belowLimit
                }
                if (withinLimit) {
                    manager.incrementOfflineSessionCount()
                    Verbose.debugD("[SESSION_OFFLINE_INCREMENT] Incremented offline session counter")
                } else {
                    Verbose.debugW(
                        "[SESSION_OFFLINE_LIMIT] Trigger=$trigger " +
                                "MaxOffline=$maxAllowed Result=SKIPPED " +
                                "Reason=$OFFLINE_LIMIT_REACHED_REASON",
                        Verbose.LogTag.SESSION
                    )
                    Verbose.debugW("[SESSION_OFFLINE_LIMIT] Max offline sessions reached: $maxAllowed")
                    // Mask 1 keeps sessionId and sets recordingEnabled to false.
                    val disabledVerifiedSettings = VerifiedSettings.copyWith(
                        currentCachedSettings.verifiedSettings, 1
                    )
                    // The context is rebuilt from the modified settings; createSessionContext runs
                    // again, so the context gets a fresh start time and video config while the
                    // existing directory is reused.
                    currentCachedSettings = currentCachedSettings.copy(
                        verifiedSettings = disabledVerifiedSettings
                    )
                    sessionContext = createSessionContext(
                        cachedSettings = currentCachedSettings,
                        localSessionId = sessionId
                    )
                    Verbose.debugW("[SESSION_OFFLINE_LIMIT] Continue session recording with video recording disabled")
                }
            } ?: Verbose.debugW(
                "[SESSION_OFFLINE_MANAGER_NULL] OfflineSessionManager not available, skipping limit check"
            )
        }

        // Notify callback - fire-and-forget so session start is not blocked
        runCatching {
            sessionCallback?.let { callback ->
                val settings = currentCachedSettings.verifiedSettings
                // runCatching wraps only the launch call; exceptions thrown inside
                // onSessionVerified belong to asyncScope's own handling. The lambda captures
                // currentCachedSettings after its last reassignment, so the callback sees the
                // limited settings when the offline limit was hit.
                asyncScope.launch {
                    callback.onSessionVerified(appKey, settings, currentCachedSettings)
                }
            }
        }

        // Apply configuration for manual start
        if (isManualStart) {
            Verbose.debugI("[SESSION_CONFIG_APPLY] Trigger=Manual ConfigApplied=true", Verbose.LogTag.SESSION)
            // The cast holds because isManualStart was computed from the same request. Its
            // configuration is applied onto the stored config and verbose logging is reconfigured
            // from it, after the callback has been launched.
            val config = (request as ManualStart).configuration

            // Update local UXConfig
            val localConfig = uxConfigRepository.getConfig()
            localConfig.apply(config)
            Verbose.configure(config.isVerboseLogEnabled, config.isVerboseDebugModeEnabled)
        }

        // [SESSION_READY] Session initialization complete
        Verbose.debugI(
            "[SESSION_READY] Trigger=$trigger SessionId=$sessionIdentifier State=VERIFIED " +
                    "Result=SUCCESS CacheFallback=$cacheFallback IsOffline=${sessionContext.backendMissing}",
            Verbose.LogTag.SESSION
        )
        // Success is returned even when the offline limit changed the verified settings.
        return SuccessResult(
            sessionContext,
            request
        )
    }

    /**
     * Handle verification failure.
     *
     * Updates lifecycle state to Failed with error details.
     */
    private suspend fun handleVerificationFailure(
        failure: FailureResult,
        request: SessionEvent2,
        appKey: String,
        sessionId: String
    ): VerificationOutcome {
        // Two separate mappings: the outcome reason keeps only NETWORK_ERROR and
        // PRECONDITION_FAILED, while the lifecycle code merges INVALID_APP_KEY and APP_KEY_KILLED.
        // Example: APP_KEY_KILLED yields FailureReason.VERIFICATION_FAILED in the outcome and
        // ErrorCode.INVALID_APP_KEY in failSession.
        val reason = failure.reason

        val mappedReason = when (reason) {
            ErrorCode.NETWORK_ERROR -> FailureReason.NETWORK_ERROR
            ErrorCode.PRECONDITION_FAILED -> FailureReason.PRECONDITION_FAILED
            else -> FailureReason.VERIFICATION_FAILED
        }

        // Map to the lifecycle error code
        val errorCode = when (reason) {
            ErrorCode.INVALID_APP_KEY, ErrorCode.APP_KEY_KILLED -> ErrorCode.INVALID_APP_KEY
            ErrorCode.PRECONDITION_FAILED -> ErrorCode.PRECONDITION_FAILED
            else -> ErrorCode.VERIFICATION_FAILED
        }

        Verbose.e("Session verification failed: ${failure.message}", Verbose.LogTag.SESSION)
        Verbose.debugW(
            "[SESSION_VERIFY_FAILED] FailureReason=$mappedReason " +
                    "Exception=${failure.exception?.javaClass?.simpleName}"
        )

        // failSession is called with the local id before the callback is launched, so lifecycle
        // state changes regardless of what the callback does.
        lifecycleManager.failSession(sessionId, errorCode, failure.message)

        // Notify callback - fire-and-forget, errors are swallowed
        runCatching {
            sessionCallback?.let { callback ->
                val reasonName = failure.reason.name
                // The reason name is computed before launch; as on the success path, runCatching
                // covers only the launch.
                asyncScope.launch {
                    callback.onVerificationFailed(appKey, reasonName, failure)
                }
            }
        }

        // The returned Failure keeps the response's message and exception unchanged.
        return Failure(
            mappedReason,
            failure.message,
            failure.exception,
            request
        )
    }

    /**
     * Handle verification error.
     *
     * Updates lifecycle state to Failed for unexpected exceptions.
     */
    private suspend fun handleVerificationError(
        request: SessionEvent2,
        sessionId: String,
        exception: Exception
    ): VerificationOutcome {
        // Any exception from verify marks the lifecycle failed with VERIFICATION_FAILED and the
        // raw message; no callback is notified on this path.
        lifecycleManager.failSession(
            sessionId,
            ErrorCode.VERIFICATION_FAILED,
            exception.message
        )
        return Failure(
            FailureReason.UNKNOWN,
            "Unexpected error: ${exception.message}",
            exception,
            request
        )
    }

    /**
     * Create session context for the verified session.
     */
    private fun createSessionContext(
        cachedSettings: Success2,
        localSessionId: String
    ): SessionContext {
        // A session is offline when the response has no backend session id or came from cache.
        // Example: a sessionId present with fallbackFromCache true is still offline, and that id
        // is dropped from the context.
        val isOffline = cachedSettings.verifiedSettings.sessionId == null ||
            cachedSettings.metadata.fallbackFromCache

        // The session directory is named by the local id under the storage root; an existing
        // directory is reused and the result of mkdirs is not checked.
        val sessionsDir = File(StorageUtils.rootPath(true))
        val sessionDir = File(sessionsDir, localSessionId)
        if (!sessionDir.exists()) {
            sessionDir.mkdirs()
        }

        // Build video config with error recovery
        val videoQuality = cachedSettings.verifiedSettings.videoQuality ?: 3
        // Video quality falls back to 3 when the settings give none; any exception while building
        // the video config leaves it null instead of failing the context.
        val videoConfig = try {
            val codecSelector = CodecSelector()
            val videoConfigFactory = VideoConfigFactory(appContext, codecSelector)
            val config = videoConfigFactory.create(videoQuality)
            Verbose.debugD("[VIDEO_CONFIG_CREATE] Created VideoSessionConfig: $config")
            config
        } catch (e: Exception) {
            Verbose.debugE("[VIDEO_CONFIG_CREATE] Failed to create VideoSessionConfig, video recording may use fallback settings: ${e.message}")
            // Fall back to null config if creation fails
            null
        }

        // Offline contexts carry a null backend id and NETWORK_ERROR as error reason; online ones
        // carry the backend id and no error reason. Both stamp the current time.
        if (isOffline) {
            Verbose.debugD("[SESSION_CONTEXT_CREATE] Creating OFFLINE session context: local=$localSessionId, videoConfig=$videoConfig")
            return SessionContext(
                localSessionId,
                null,
                cachedSettings.verifiedSettings,
                sessionDir,
                System.currentTimeMillis(),
                videoConfig,
                SessionErrorReason.NETWORK_ERROR,
            )
        } else {
            // Reached only when isOffline was false, which required sessionId to be non-null.
            val backendSessionId = cachedSettings.verifiedSettings.sessionId!!
            Verbose.debugD("[SESSION_CONTEXT_CREATE] Creating ONLINE session context: local=$localSessionId backend=$backendSessionId, videoConfig=$videoConfig")
            return SessionContext(
                localSessionId,
                backendSessionId,
                cachedSettings.verifiedSettings,
                sessionDir,
                System.currentTimeMillis(),
                videoConfig,
                null,
            )
        }
    }
}
