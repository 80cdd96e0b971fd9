package app.session

import android.app.Application
import android.os.Build
import app.orientation.Keys
import app.util.ActivityHelper
import app.screenaction.module.ScreenActionModule
import app.core.AppContext
import app.occlusion.CaptureTelemetry
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ServiceLocator(
    private val screenshotModule: AppContext,
    val screenActionModule: ScreenActionModule
) {

    /**
     * Lazy, so GestureTracker receives this locator only on first use, after construction has
     * finished. It receives the detectors' callbacks for the activity in front (ActivityData
     * builds them).
     */
    val gestureTracker by lazy { DeferredEncoderFactory(this).invoke() as GestureTracker }
    /**
     * API 33 (TIRAMISU) and above use LogcatReader. Older versions use LogcatExecReader.
     */
    private val logParser = LogParser(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            LogcatReader()
        else
            LogcatExecReader()
    )
    /**
     * The SupervisorJob keeps one failing child, such as the upload state observer, from
     * cancelling the rest of the scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.Default))

    /** The sessions' debug log files: one writer per session, uploaded to the debug-log folder. */
    val debugLogSessions by lazy {
        SessionLogger(LogLevelConfig(DynamicLogLevelConfig(), EmptyHolder2()), S3FileUploader(DebugLogConfig(), NetworkClient()), DebugLogConfig())
    }

    /**
     * The debug log behind Analytics, opened for the session in its context phase. Its lines are
     * gated by the settings' log level and the size of the session's log file.
     */
    fun createDebugLog(): EventLogger {
        (LifecycleManager.instance?.stateFlow?.value as? InitializingState)?.let { debugLogSessions.startSession(it.sessionContext) }
        val sizeGate = LogLevelGate(DynamicLogLevelConfig(), SessionFileSize(debugLogSessions), EmptyHolder2())
        return EventLogger(ContextProvider(), Preferences(), sizeGate, debugLogSessions, LineFormatter())
    }

    private var sessionRepository: SessionDataStore? = null

    private var rootViewsFinder: RootViewsFinder? = null

    /** Lists the app's visible window roots for capture and gestures (the screenshot module's state decides the reader). */
    fun getRootViewsFinder(): RootViewsFinder {
        if (rootViewsFinder == null) {
            val state = screenshotModule.getScreenshotStateHolder()
            rootViewsFinder = RootViewsFinder(WindowCallbackInstaller(state), state)
        }
        return rootViewsFinder!!
    }

    fun getSessionRepository(): SessionDataStore {
        if (sessionRepository == null) {
            sessionRepository = SessionDataStore()
        }
        return sessionRepository!!
    }

    private var clockSource: EventBuffer? = null
    private var screenTagManager: ScreenTagManager? = null
    private var screenTaggingCoordinator: ScreenTaggingCoordinator? = null
    private var fragmentUtils: FragmentUtils? = null
    private var fragmentTracking: BooleanFlag? = null

    /** The fragment lifecycle callback every FragmentActivity registers; FragmentUtils creates it once. */
    @JvmField
    var logSink: FragmentTagTracker? = null

    /** The session's timeline: the screens tagged, the gestures made on each, and the events. */
    fun getEventBuffer(): EventBuffer {
        if (clockSource == null) {
            clockSource = EventBuffer()
        }
        return clockSource!!
    }

    /** The current screen name, and the fragment side of screen tagging. */
    fun getScreenTagManager(): ScreenTagManager {
        if (screenTagManager == null) {
            screenTagManager = ScreenTagManager(UploadQueue(SessionState()), ScreenTagger(getConfigRepository()))
        }
        return screenTagManager!!
    }

    /** The one screen tagger (ScreenTaggingCoordinator); it files tagged screens on the timeline. */
    fun getScreenTaggingCoordinator(): ScreenTaggingCoordinator {
        if (screenTaggingCoordinator == null) {
            screenTaggingCoordinator = ScreenTaggingCoordinator(
                TimelineHandler(getEventBuffer(), getScreenTagManager()),
                getSessionRepository(),
                AnalyticsEventBuilder(),
                null
            )
        }
        return screenTaggingCoordinator!!
    }

    private var gestureSettings: GestureBuffer? = null

    /** What cross-platform plug-ins report (their last screen action); created on first use. */
    @JvmField
    var internalApiFacade: app.api.InternalApiFacade? = null

    /**
     * The rage-tap rule and the current run of taps. minGesture holds a count, a time in
     * milliseconds turned into seconds (300 gives 0.3f) and a distance in dp turned into whole
     * pixels. Runs that reach the count are reported as rage taps on the session's timeline.
     */
    fun getGestureSettings(): GestureBuffer {
        if (gestureSettings == null) {
            val config = DataModelConfig.minGesture
            val time = config[1] / 1000.0f
            val distance = ActivityHelper.distanceInPixels(config[2], ActivityHelper.displayDensity()).toInt()
            Verbose.debugD("minGesture: ${config[0]}, time: $time, distance: $distance")
            gestureSettings = GestureBuffer(config[0], time, distance).also { it.listener = RageTapReporter(getEventBuffer()) }
        }
        return gestureSettings!!
    }

    fun getFragmentUtils(): FragmentUtils {
        if (fragmentUtils == null) {
            fragmentUtils = FragmentUtils()
        }
        return fragmentUtils!!
    }

    /** Whether screens are tagged from fragments: with automatic screen name tagging of the config. */
    fun getFragmentTracking(): BooleanFlag {
        if (fragmentTracking == null) {
            fragmentTracking = BooleanFlag().apply { value = getConfigRepository().getConfig().isAutomaticScreenNameTaggingEnabled() }
        }
        return fragmentTracking!!
    }

    /** Uploads the SDK's own debug-log files (the debug log's uploader). */
    fun getDebugLogUploader(): FileUploader = debugLogSessions.uploader

    private val configRepository = ConfigHolder()

    /** The UXConfig the SDK was started with. */
    fun getConfigRepository(): ConfigHolder = configRepository

    /** The lifecycle state machine, made once and published as LifecycleManager.instance. */
    val dbManager: LifecycleManager by lazy { LifecycleManager().also { LifecycleManager.instance = it } }

    private val actionPipeline = Keys()

    /** The running session's service handler. */
    fun getServiceHandler(): Keys = actionPipeline

    fun getIdentityProvider(): PendingMarker = getSessionRepository()

    @JvmField
    var sessionTracker: SessionTracker? = null

    /** Registers the callbacks that follow the app's activities and background (the context tasks). */
    val lifecycleRegistrar: LifecycleRegistrar by lazy {
        LifecycleRegistrar(getSessionRepository(), getFragmentUtils(), getScreenTagManager())
    }

    /** The starter, with the start chain it runs: initializer, service bootstrap and lifecycle. */
    val cancelManager: SessionManager3 by lazy {
        val application = ActivityHelper.getApplicationContext() as Application
        SessionManager3(
            getSessionRepository(), application, configRepository, lifecycleRegistrar, getFragmentUtils(), getScreenTagManager(),
            BuildTypeResolver(), SessionInitializer(application, lifecycleRegistrar, actionPipeline, dbManager), dbManager
        )
    }

    /** The capture telemetry: frames captured per screen (created before the first frame). */
    fun getCaptureTelemetry(): CaptureTelemetry = screenshotModule.getCaptureTelemetry()

    /** The session clock: its paused spans (background, short break, the pause API) leave the timeline. */
    val stateHolder: SessionClock by lazy { SessionClock() }

    private val videoTimelineAligner: SessionTimeline by lazy { SessionTimeline(stateHolder) }

    /** The video timeline: each encoded frame's time against the session clock (frame interval from the fps). */
    fun getVideoTimeline(): SessionTimeline = videoTimelineAligner

    /** Builds and swaps the capture pipeline (PipelineContext) the queue-backed frame source reads. */
    internal val recordingController: RecordingController by lazy {
        RecordingController(getScreenTaggingCoordinator(), getSessionRepository(), getVideoTimeline(), dbManager)
    }

    /** The running session's timeline (screens, gestures, events), which its data file is written from. */
    @JvmField
    var recorderHolder: TimelineManager? = null

    fun getTimelineManager(): TimelineManager {
        recorderHolder?.let { return it }
        val clockSource = getEventBuffer()
        return TimelineManager(
            clockSource, TimelineAccessor(clockSource), TimelineDataJsonParser(), ZoomState(), SessionTimeline(stateHolder),
            getScreenTagManager()
        ).also { recorderHolder = it }
    }

    /** Stops the running session for SessionStopper (its stop coordinator), made on first stop. */
    @JvmField
    var eventTracker: SessionCoordinator? = null

    /** The facade's helper (the one UXCamHelper): manual screen names, identity, properties, exceptions, opt-out, pause. */
    val uxCamHelper: app.orientation.UXCamHelper by lazy {
        val stopCoordinator = eventTracker ?: SessionCoordinator(getServiceHandler(), getIdentityProvider()).also { eventTracker = it }
        app.orientation.UXCamHelper(
            getSessionRepository(), ActivityHelper.getApplicationContext() as Application?, stopCoordinator, configRepository, SdkUtils(),
            getEventBuffer(), EventSaver()
        )
    }

    private val buildTypeResolver: Sendable by lazy { BuildTypeResolver() }

    /** The environment the session payloads describe (app build type, platform). */
    fun getEnvironmentProvider(): Sendable = buildTypeResolver

    /** The log lines collected for the session's data file (reset when a session starts). */
    val networkSource: LogParser get() = logParser

    /** The periodic flush of the running session (a TrackHolder whose job the stop cancels). */
    @JvmField
    val lazyHolder2 = lazy(SessionStateProvider.instance)

    /** Sends backend cancels (the session's cancel address). */
    fun sessionCancelClient(): SessionCancelClient? = ActivityHelper.getApplicationContext()?.let { SessionCancelClient(it) }

    /** Keeps the backend cancels that wait for the upload flow. */
    fun sessionCancellationManager(): CancelStateManager =
        CancelStateManager(PreferencesStore(ActivityHelper.getApplicationContext()))

    companion object {
        @JvmField
        var instance: ServiceLocator? = null

        /**
         * instance must be assigned before this is called. If it is still null, the !! throws
         * NullPointerException.
         */
        @JvmStatic
        fun getInstance(): ServiceLocator {
            return instance!!
        }
    }
}
