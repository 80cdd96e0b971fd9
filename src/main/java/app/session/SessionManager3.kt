/*
 * Coordinates session start: public entry points apply a UXConfig to the shared config holder and
 * capture engines, register activity lifecycle tracking once, and launch a SessionStarter on an IO
 * coroutine scope. Verification outcomes come back through handleEvent, which launches a
 * SessionStartJob, notifies error listeners, fetches config for a backgrounded app, or only logs.
 * awaitActivation, handleStartError and waitForRunningState are internal helpers that read the
 * lifecycle manager's state flow to judge whether the session reached running state for the
 * expected local session id. Shared flags live in the session repository (sdkActive,
 * sessionActive, isLifecycleRegistered) and in a companion flag shared by all instances.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.content.Context
import app.core.AppContext
import app.orientation.ErrorFormatter
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class SessionManager3(
    @JvmField val sessionRepository: SessionDataStore,
    context: Application?,
    @JvmField val configRepository: ConfigHolder,
    activityStartTasks: LifecycleRegistrar,
    private val fragmentUtils: FragmentUtils,
    private val screenTagManager: ScreenTagManager,
    @JvmField val environmentProvider: Sendable,
    @JvmField val sessionInitializer: SessionInitializer,
    @JvmField val lifecycleManager: LifecycleManager,
) {

    /**
     * Kept as a nullable Context; when it is null, startSession skips both foreground tracking and
     * upload scheduling.
     */
    @JvmField val context: Context? = context
    @JvmField val actionMarker: ActionMarker? = null
    @JvmField val sessionStopper: SessionStopper? = null
    @JvmField internal val cancelGateway: CancelGateway? = null
    private val isActivityBackgrounded: Boolean = true
    @JvmField val stateMutex = Mutex(false)
    /**
     * Built on first use of coordinator: the start use case (SessionManager1) made from the fields
     * declared above.
     */
    @JvmField val stateLazy = lazy(LazyRecorderFactory(this))
    @JvmField val settingsLazy = lazy(StopGatewayProvider(this))
    @JvmField val lazyHolder2 = lazy(UploadManagerProvider(this))
    /**
     * Every coroutine this class launches runs in this scope on the IO dispatcher; nothing in this
     * class cancels it.
     */
    @JvmField val scope = CoroutineScope(Dispatchers.IO)

    private val coordinator: ActionMarker
        get() = stateLazy.value as ActionMarker

    /**
     * Each read goes through stateLazy, so the first access anywhere builds the use case;
     * sessionUseCase returns the same object.
     */
    val state: SessionManager1 get() = stateLazy.value as SessionManager1
    val sessionUseCase: SessionManager1 get() = state
    val dbManager: LifecycleManager get() = lifecycleManager
    val sessionData: SessionDataStore get() = sessionRepository

    /**
     * Builds settingsLazy on first call; the cast throws ClassCastException if the provider yields
     * something other than a SessionStopper.
     */
    fun settings(): SessionStopper = settingsLazy.value as SessionStopper

    internal fun handleEvent(
        result: VerificationOutcome,
    ) {
        when (result) {
            is SuccessResult -> {
                val sessionContext = result.sessionContext
                // Only a ManualStart trigger carries an activity; any other trigger starts the job
                // with a null activity.
                val manualStart = result.trigger as? ManualStart
                val activity = manualStart?.activity
                // Launched rather than run inline, so handleEvent returns at once while the start
                // job runs on the IO scope.
                scope.launch {
                    SessionStartJob(
                        this@SessionManager3,
                        sessionContext,
                        activity
                    ).run()
                }
            }

            is Failure -> {
                notifyVerificationListeners(result.message)
            }

            is SkippedResult -> {
                Verbose.i("Session start skipped: ${result.reason}", Verbose.LogTag.SESSION)
                // Only a background skip with a known session context fetches config; every other
                // skip reason is just logged.
                if (result.reason == SkipReason.APP_IN_BACKGROUND) {
                    if (result.sessionContext != null) {
                        scope.launch {
                            ConfigFetchJob(
                                this@SessionManager3,
                                result.sessionContext
                            ).run()
                        }
                    }
                }
            }

            is AlreadyInProgress -> {
                Verbose.i("Session start already in progress", Verbose.LogTag.SESSION)
            }
        }
    }

    /**
     * Polls the state flow every 100 ms and returns as soon as the state is neither RunningState
     * nor VerifyingSession, or when the timeout elapses; it never throws, because exceptions
     * inside the loop are swallowed.
     */
    internal suspend fun waitForRunningState(
        timeoutMs: Long,
    ) {
        val startTime = System.currentTimeMillis()
        try {
            // With timeoutMs = 500 and a state stuck in VerifyingSession, the loop checks about
            // five times and then returns without error.
            while (System.currentTimeMillis() - startTime < timeoutMs) {
                if (lifecycleManager.stateFlow.value !is RunningState && lifecycleManager.stateFlow.value !is VerifyingSession) {
                    break
                }
                kotlinx.coroutines.delay(100)
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Returns true only when, after config fetch and the activity phase, the lifecycle is running
     * for this exact local session id; otherwise it logs the mismatch and returns false without
     * touching repository flags.
     */
    internal suspend fun awaitActivation(
        sessionContext: SessionContext,
        activity: Activity,
    ): Boolean {
        // withContext suspends until ConfigFetchJob returns, so the config update finishes
        // before the activity phase starts.
        withContext(Dispatchers.IO) { ConfigFetchJob(this@SessionManager3, sessionContext).run() }
        sessionInitializer.runActivityPhase(sessionContext, activity)
        // A state that is not a Locator has no session id here, so it never matches.
        val stateSessionId = (lifecycleManager.stateFlow.value as? Locator)?.key
        val stateActive = lifecycleManager.stateFlow.value is RunningState
        // Both checks must pass: a RunningState whose key belongs to another session still returns
        // false.
        if (stateActive && stateSessionId == sessionContext.localSessionId) {
            // Marks the repository and SDK active before telling the start use case that the
            // session is live.
            sessionRepository.sessionActive = true
            sessionRepository.sdkActive.set(true)
            state.onSessionActivated(sessionContext)
            return true
        }
        Verbose.debugW(
            "Session did not reach running state after activity phase. " +
                "expected=${sessionContext.localSessionId} actual=$stateSessionId " +
                "state=${lifecycleManager.stateFlow.value}"
        )
        return false
    }

    /**
     * Fails the lifecycle with the exception message, then reports the same message to listeners,
     * where a null message arrives as "Unknown error".
     */
    internal suspend fun handleStartError(e: Exception) {
        lifecycleManager.transitionToFailed(
            ErrorCode.INTERNAL_ERROR,
            e.message
        )
        notifyVerificationListeners(e.message)
    }

    /**
     * Registers foreground tracking and upload scheduling synchronously, then hands the actual
     * start to a SessionStarter on the IO scope, so this call returns before the session starts.
     */
    fun startSession(
        trigger: SessionEvent2,
        fromStartAPI: Boolean,
    ) {
        context?.let {
            try {
                // Registers only when the application context really is an Application; any
                // exception is logged and the session start still proceeds.
                val app = it.applicationContext as? Application
                app?.let { application ->
                    ForegroundStateTracker.register(application)
                }
            } catch (e: Exception) {
                Verbose.debugW(ErrorFormatter.format(e, StringBuilder("Failed to register ForegroundStateTracker: ")))
            }
        }
        context?.let { UploadScheduler.initialize(it) }
        scope.launch {
            SessionStarter(this@SessionManager3, trigger, fromStartAPI).start()
        }
    }

    /**
     * Installs the activity lifecycle tracker once per repository, then always goes on to
     * startWithConfiguration with the given config and activity.
     */
    fun attachToActivity(context: Activity, config: UXConfig) {
        val repository = sessionRepository
        // The repository flag keeps repeated calls from registering duplicate callbacks.
        if (repository.isLifecycleRegistered.not()) {
            repository.isLifecycleRegistered = true

            val lifecycleCallbacks = ActivityLifecycleTracker(
                sessionRepository = sessionRepository,
                fragmentUtils = fragmentUtils,
                screenTagManager = screenTagManager
            )
            sessionRepository.lifecycleCallbacks = lifecycleCallbacks

            // The tracker is registered only now, so it is fed the current activity's resume
            // directly; otherwise it would not learn of this activity until a later lifecycle
            // event.
            lifecycleCallbacks.onActivityPostResumed(context)

            context.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            LifecycleCompat.registerLifecycleObserver(sessionRepository)
        }
        startWithConfiguration(config, context)
    }

    /**
     * Hands the config to the held config, logs which features are on, then pushes capture,
     * occlusion and FLAG_SECURE settings into the global AppContext engines.
     */
    fun applyConfig(config: UXConfig) {
        var effectiveConfig = config
        // effectiveConfig still refers to the passed config here; it is re-read from the holder
        // further down.
        configRepository.getConfig().apply(effectiveConfig)

        // This check reads the passed config, before the re-read from the holder.
        if (effectiveConfig.isExperimentalForceQuitVideoRecoveryEnabled()) {
            FeatureFlags.flags["crash_safe_video"] = true
            Verbose.i(
                "Experimental force quit video recovery enabled",
                Verbose.LogTag.DEFAULT
            )
        }

        // From here the log checks read the held config after apply has run.
        effectiveConfig = configRepository.getConfig()

        if (effectiveConfig.isAutomaticScreenNameTaggingEnabled()) {
            Verbose.i(
                "AutomaticScreenNameTagging has been enabled.",
                Verbose.LogTag.DEFAULT
            )
        }

        if (effectiveConfig.getMultiSessionRecordStatus() == UXConfig.MultiSessionRecordStatus.ENABLED) {
            Verbose.i(
                "MultiSessionRecord has been enabled.",
                Verbose.LogTag.DEFAULT
            )
        }

        if (effectiveConfig.isCrashHandlingEnabled()) {
            Verbose.i(
                "CrashHandling has been enabled.",
                Verbose.LogTag.DEFAULT
            )
        }

        if (effectiveConfig.honorFlagSecure()) {
            Verbose.i(
                "HonorFlagSecure has been enabled.",
                Verbose.LogTag.DEFAULT
            )
        }

        if (effectiveConfig.isImprovedScreenCaptureEnabled()) {
            Verbose.i(
                "ImprovedScreenCapture has been enabled.",
                Verbose.LogTag.DEFAULT
            )
        }

        // Log Occlusion status for debugging
        val occlusions = effectiveConfig.getOcclusions()
        if (occlusions != null && occlusions.isNotEmpty()) {
            Verbose.i("Occlusion has been enabled.", Verbose.LogTag.DEFAULT)
        }

        // Log Environment for debugging
        if (effectiveConfig.getEnvironment() != null) {
            Verbose.i("Environment: ${effectiveConfig.getEnvironment()}", Verbose.LogTag.DEFAULT)
        }

        // Update global engines via AppContext
        val appContext = AppContext.getInstance()

        // The engine settings use the passed config rather than the re-read effectiveConfig.
        appContext.screenCapture().setImprovedScreenCapture(config.isImprovedScreenCaptureEnabled())

        // Apply static occlusions to all screen captures
        config.getOcclusions().forEach { occlusion ->
            appContext.getOcclusionSettings().add(occlusion)
            // Enable the AI text occlusion engine when an AI text occlusion is present
            if (occlusion.javaClass.name == "com.uxcam.screenshot.model.UXCamAITextOcclusion") {
                // Matching is by exact class name, so a subclass under a different name does not
                // set this flag.
                FeatureFlags.flags["ai_text_occlusion"] = true
                // The companion flag limits engine initialization to one success; a failed
                // initialize leaves it false, so the next matching occlusion or applyConfig call
                // tries again.
                if (!textOcclusionInitialized) {
                    try {
                        AppContext.getInstance().getAITextOcclusionEngine()
                            .initialize(context)
                        textOcclusionInitialized = true
                    } catch (e: Exception) {
                        Verbose.debugE(
                            ErrorFormatter.format(
                                e,
                                StringBuilder("Failed to initialize Text Occlusion Engine: ").append(e.message).append(": ")
                            )
                        )
                    }
                }
            }
        }

        appContext.screenCapture().setHonorFlagSecure(config.honorFlagSecure())
    }

    /**
     * Ignored while the SDK is active; otherwise it applies the config, clears the session flags
     * and starts a ManualStart session marked as coming from the start API.
     */
    fun startWithConfiguration(config: UXConfig, activity: Activity?) {
        try {

            // While the SDK is active, the call returns before the config is applied.
            if (sessionRepository.sdkActive.get()) {
                Verbose.debugD("SDK already active, ignoring startWithConfiguration call", Verbose.LogTag.SESSION)
                return
            }

            // Apply the provided configuration
            applyConfig(config)

            // Reset the session flags
            val repository = sessionRepository
            // Clears the flags so the new start begins from an inactive, activity-free state.
            repository.sdkActive.set(false)
            repository.sessionActive = false
            repository.activityRef = null // Clear any previous activity reference

            // Start session with the new configuration and optional activity context
            startSession(ManualStart(config, null, activity), true)
        } catch (e: Exception) {
            // Only exceptions thrown before the launch are caught here; the caller never sees
            // them.
            Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Failed to start with configuration: ")))
        }
    }

    /**
     * Calls every registered listener, substituting "Unknown error" for a null message; a listener
     * that throws is logged and does not stop the rest.
     */
    fun notifyVerificationListeners(errorMessage: String?) {
        sessionRepository.listeners.forEach { listener ->
            try {
                listener.onError(errorMessage ?: "Unknown error")
            } catch (e: Exception) {
                Verbose.debugW(ErrorFormatter.format(e, StringBuilder("Failed to notify verification listener: ")))
            }
        }
    }

    companion object {
        /**
         * Shared across all instances, so text occlusion engine initialization is attempted only
         * until it first succeeds.
         */
        var textOcclusionInitialized: Boolean = false
    }

}
