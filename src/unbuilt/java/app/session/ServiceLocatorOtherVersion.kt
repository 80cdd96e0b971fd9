package app.session

// Members of another version of ServiceLocator: nothing calls them, and the classes they build
// (SessionEnvironment, SessionFileStore, ScreenFlowController, UploadStateManager, ...) stand in no
// file. This file stays out of the build; ServiceLocator.kt holds the locator the SDK's callers use.

import android.os.Build
import app.api.InternalApiFacade
import app.compose.semantics.GestureDispatcher
import app.util.ActivityHelper
import app.orientation.ScreenFlowController
import app.orientation.UXCamHelper
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose

class ServiceLocator {
    private val fileNameProvider = FileNameProvider()
    private val filePathProvider = FilePathProvider()
    private val httpClientProvider by lazy { HttpClientProvider() }
    private val lock = Any()
    val defaultConfig by lazy { DefaultConfig() }
    /**
     * Only getSessionEnvironment takes the lock. The other getters check and create without
     * synchronization, and each caches its instance in its field for later calls.
     */
    var internalApiFacade: InternalApiFacade? = null
    var appLifecycleTracker: AppLifecycleTracker? = null
    var requestQueue: RequestQueue? = null
    var sessionStarter: SessionStarter? = null
    var featureFlags: FeatureFlags? = null
    var memoryMonitor: MemoryMonitor? = null
    private var sessionCleaner: SessionCleaner? = null
    private var sessionUploader: SessionUploaderImpl? = null
    private var screenTagCollector: ScreenTagCollector? = null
    private var uploadStateManager: UploadStateManager? = null
    private var uploadStateObserver: UploadStateObserver? = null
    private var screenRepository: ScreenRepositoryImpl? = null
    private var offlineSessionHandler: OfflineSessionHandler? = null
    private var screenFlowController: ScreenFlowController? = null
    private var deviceMemoryInfo: DeviceMemoryInfo? = null
    private var inputFieldRegistry: InputFieldRegistry? = null
    private var screenCaptureController: ScreenCaptureController? = null
    private var occlusionHandler: OcclusionHandler? = null
    private var screenshotScheduler: ScreenshotSchedulerImpl? = null
    private var requestExecutor: RequestExecutor? = null
    private var uploadService: UploadService? = null
    private var responseHandler: ResponseHandler? = null
    @Volatile
    private var sessionEnvironment: SessionEnvironment? = null
    private var imageCompressor: ImageCompressor? = null
    private var screenshotRecorder: ScreenshotRecorder? = null
    private var eventRepository: EventRepositoryImpl? = null
    private var screenshotPipeline: ScreenshotPipeline? = null
    private var folderProvider: FolderProvider? = null
    private var sessionFileStore: SessionFileStore? = null
    private var sessionPropertyStore: SessionPropertyStore? = null
    private var screenCaptureHandler: ScreenCaptureHandlerImpl? = null
    private var timelineRepository: TimelineRepositoryImpl? = null
    private var sessionCounter: SessionCounter? = null
    private var gestureThresholds: GestureThresholds? = null
    private var gestureDispatcher: GestureDispatcher? = null
    private var screenshotProcessor: ScreenshotProcessor? = null
    private var screenTimeClock: ScreenTimeClock? = null
    private var screenTimeTracker: ScreenTimeTracker? = null
    private var screenNameResolver: ScreenNameResolver? = null
    private var uxCamHelper: UXCamHelper? = null
    fun getSessionCounter(): SessionCounter {
        if (sessionCounter == null) {
            sessionCounter = SessionCounter()
        }
        return sessionCounter!!
    }

    fun getUploadService(): UploadService {
        // The queue, worker and API built here exist only inside this service. A later call
        // returns the cached service, not new parts.
        val current = uploadService
        if (current == null) {
            val executor = getRequestExecutor()
            val uploadQueue = UploadQueue()
            val queueWorker = UploadQueueWorker(uploadQueue)
            val uploadApi = UploadApi(executor)
            return UploadService(
                uploadQueue,
                queueWorker,
                UploadRequestFactory(HeaderProvider(), UploadUrlProvider(uploadApi), JsonSerializer()),
                uploadApi,
                UploadLogger()
            ).also { uploadService = it }
        }
        return current
    }

    /**
     * RequestBuilder and its helpers are built on every call but are used only when the executor
     * is first created. The ResponseHandler is created once and kept for reuse.
     */
    fun getRequestExecutor(): RequestExecutor {
        val jsonSerializer = JsonSerializer()
        val headerProvider = HeaderProvider()
        val requestBuilder = RequestBuilder(headerProvider, jsonSerializer)
        var executor = requestExecutor
        if (executor == null) {
            var handler = responseHandler
            if (handler == null) {
                handler = ResponseHandler(httpClientProvider, ResponseParser())
                responseHandler = handler
            }
            executor = RequestExecutor(requestBuilder, handler, httpClientProvider)
            requestExecutor = executor
        }
        return executor
    }

    fun getEventRepository(): EventRepository {
        if (eventRepository == null) {
            eventRepository = EventRepositoryImpl()
        }
        return eventRepository!!
    }

    fun getSessionEnvironment(): SessionEnvironment {
        val current = sessionEnvironment
        if (current != null) {
            return current
        }
        // Double-checked creation under the shared lock
        synchronized(lock) {
            val existing = sessionEnvironment
            if (existing == null) {
                // Building this also creates the file store, session repository, screen time
                // tracker and upload state manager, and starts the upload state observer.
                return SessionEnvironment(
                    getSessionFileStore(),
                    getSessionRepository(),
                    getScreenTimeTracker(),
                    getUploadStateManager()
                ).also { sessionEnvironment = it }
            }
            return existing
        }
    }

    fun getDeviceMemoryInfo(): DeviceMemoryInfo {
        var info = deviceMemoryInfo
        if (info == null) {
            info = DeviceMemoryInfo(ActivityHelper.getApplicationContext())
            deviceMemoryInfo = info
        }
        return info
    }

    fun getGestureThresholds(): GestureThresholds {
        if (gestureThresholds == null) {
            // minGesture holds three values: a count, a time in milliseconds turned into seconds
            // (for example 300 gives 0.3f), and a distance converted with the display density and
            // truncated to whole pixels.
            val config = DataModelConfig.minGesture
            val minGesture = config[0]
            val time = config[1] / 1000.0f
            val distance = ActivityHelper.distanceInPixels(config[2], ActivityHelper.displayDensity()).toInt()
            Verbose.debugD("minGesture: $minGesture, time: $time, distance: $distance")
            gestureThresholds = GestureThresholds(minGesture, time, distance)
        }
        return gestureThresholds!!
    }

    fun getScreenshotPipeline(): ScreenshotPipeline {
        val current = screenshotPipeline
        if (current != null) {
            return current
        }
        // The recorder is cached on its own. The recorder and the pipeline share the same
        // screenshot state holder.
        var recorder = screenshotRecorder
        if (recorder == null) {
            recorder = ScreenshotRecorder(screenshotModule.getScreenshotStateHolder())
            screenshotRecorder = recorder
        }
        return ScreenshotPipeline(recorder, screenshotModule.getScreenshotStateHolder())
            .also { screenshotPipeline = it }
    }

    fun getSessionFileStore(): SessionFileStore {
        val current = sessionFileStore
        if (current != null) {
            return current
        }
        // FolderProvider needs the screen repository, so calling this getter also creates that
        // repository.
        if (folderProvider == null) {
            folderProvider = FolderProvider(getScreenRepository())
        }
        val store = SessionFileStore(
            fileNameProvider,
            filePathProvider,
            folderProvider!!,
            ChecksumHelper(ChecksumCalculator())
        )
        sessionFileStore = store
        return store
    }

    fun getScreenshotScheduler(): ScreenshotScheduler {
        if (screenshotScheduler == null) {
            screenshotScheduler = ScreenshotSchedulerImpl(
                getScreenCaptureHandler(),
                getSessionRepository(),
                ScreenVisitRegistry.getInstance(),
                getSessionEnvironment().uploadSettings.screenshotStorage
            )
        }
        return screenshotScheduler!!
    }

    fun getScreenFlowController(): ScreenFlowController {
        if (screenFlowController == null) {
            val eventRepository = getEventRepository()
            val logParser = this.logParser
            // The capture controller is created only here, on the first call to this getter.
            if (screenCaptureController == null) {
                screenCaptureController = ScreenCaptureController(
                    getTimelineRepository(),
                    getOcclusionHandler(),
                    getScreenshotProcessor(),
                    getInputFieldRegistry(),
                    getScreenTimeTracker(),
                    getSessionFileStore()
                )
            }
            val eventProcessor = ScreenEventProcessor(eventRepository, logParser, screenCaptureController!!)
            val timelineRepository = getTimelineRepository()
            val screenRepository = getScreenRepository()
            val fileStore = getSessionFileStore()
            // Called only for its side effect. Creating the property store first creates the
            // screen capture handler.
            getSessionPropertyStore()
            screenFlowController = ScreenFlowController(
                eventProcessor,
                timelineRepository,
                screenRepository,
                fileStore,
                getScreenNameResolver(),
                gestureTracker
            )
        }
        return screenFlowController!!
    }

    fun getScreenTimeClock(): ScreenTimeClock {
        if (screenTimeClock == null) {
            screenTimeClock = ScreenTimeClock()
        }
        return screenTimeClock!!
    }

    fun getUploadStateManager(): UploadStateManager {
        if (uploadStateManager == null) {
            val manager = UploadStateManager()
            uploadStateManager = manager
            // The manager is also published through UploadStateManager.instance, for code that
            // does not go through this locator.
            UploadStateManager.instance = manager
        }
        // The observer is started once, in coroutineScope, on the first call to this getter.
        if (uploadStateObserver == null) {
            val manager = uploadStateManager
            if (manager != null) {
                uploadStateObserver = UploadStateObserver(manager, coroutineScope).apply { start() }
            }
        }
        return uploadStateManager!!
    }

    fun getImageCompressor(): ImageCompressor {
        val current = imageCompressor
        if (current != null) {
            return current
        }
        return ImageCompressor().also { imageCompressor = it }
    }

    fun getScreenCaptureHandler(): ScreenCaptureHandler {
        if (screenCaptureHandler == null) {
            screenCaptureHandler = ScreenCaptureHandlerImpl(
                getTimelineRepository(),
                getOcclusionHandler(),
                getSessionFileStore(),
                screenshotModule.getScreenshotConfig(),
                screenshotModule.getScreenshotStateHolder(),
                ScreenVisitRegistry.getInstance(),
                getGestureThresholds(),
                gestureTracker,
                getGestureDispatcher(),
                getScreenshotProcessor(),
                getScreenNameResolver()
            )
        }
        return screenCaptureHandler!!
    }

    fun getTimelineRepository(): TimelineRepository {
        if (timelineRepository == null) {
            timelineRepository = TimelineRepositoryImpl()
        }
        return timelineRepository!!
    }

    fun getUXCamHelper(): UXCamHelper {
        if (uxCamHelper == null) {
            val sessionRepository = getSessionRepository()
            val application = ActivityHelper.getApplicationContext()
            if (screenTagCollector == null) {
                // The tag collector needs the screen flow controller, so this may build the whole
                // capture chain.
                screenTagCollector = ScreenTagCollector(getScreenFlowController(), getSessionRepository())
            }
            uxCamHelper = UXCamHelper(
                sessionRepository,
                application,
                screenTagCollector!!,
                getScreenRepository(),
                getSessionPropertyStore(),
                getTimelineRepository(),
                getScreenNameResolver()
            )
        }
        return uxCamHelper!!
    }

    fun getSessionUploader(): SessionUploader {
        if (sessionUploader == null) {
            val sessionRepository = getSessionRepository()
            val application = ActivityHelper.getApplicationContext()
            val screenRepository = getScreenRepository()
            val offlineHandler = getOfflineSessionHandler()
            val counter = getSessionCounter()
            val fileStore = getSessionFileStore()
            val eventRepository = getEventRepository()
            // Building the cleaner also builds the screen flow controller and the upload state
            // manager.
            if (sessionCleaner == null) {
                sessionCleaner = SessionCleaner(
                    ActivityHelper.getApplicationContext(),
                    getOfflineSessionHandler(),
                    getScreenFlowController(),
                    getUploadStateManager()
                )
            }
            sessionUploader = SessionUploaderImpl(
                sessionRepository,
                application,
                screenRepository,
                offlineHandler,
                counter,
                fileStore,
                eventRepository,
                sessionCleaner!!,
                getUploadStateManager()
            )
        }
        return sessionUploader!!
    }

    fun getScreenRepository(): ScreenRepository {
        if (screenRepository == null) {
            screenRepository = ScreenRepositoryImpl()
        }
        return screenRepository!!
    }

    fun getScreenTimeTracker(): ScreenTimeTracker {
        if (screenTimeTracker == null) {
            screenTimeTracker = ScreenTimeTracker(getScreenTimeClock())
        }
        return screenTimeTracker!!
    }

    private fun getInputFieldRegistry(): InputFieldRegistry {
        if (inputFieldRegistry == null) {
            inputFieldRegistry = InputFieldRegistry()
        }
        return inputFieldRegistry!!
    }

    private fun getOcclusionHandler(): OcclusionHandler {
        if (occlusionHandler == null) {
            occlusionHandler = OcclusionHandler(getTimelineRepository())
        }
        return occlusionHandler!!
    }

    private fun getScreenshotProcessor(): ScreenshotProcessor {
        if (screenshotProcessor == null) {
            screenshotProcessor = ScreenshotProcessor(
                getTimelineRepository(),
                getImageCompressor(),
                getSessionFileStore(),
                getInputFieldRegistry()
            )
        }
        return screenshotProcessor!!
    }

    private fun getScreenNameResolver(): ScreenNameResolver {
        if (screenNameResolver == null) {
            screenNameResolver = ScreenNameResolver(getTimelineRepository())
        }
        return screenNameResolver!!
    }

    private fun getOfflineSessionHandler(): OfflineSessionHandler {
        if (offlineSessionHandler == null) {
            offlineSessionHandler = OfflineSessionHandler(getSessionRepository(), getSessionCounter(), getSessionFileStore())
        }
        return offlineSessionHandler!!
    }

    private fun getSessionPropertyStore(): SessionPropertyStore {
        if (sessionPropertyStore == null) {
            // Called before the store is created so that the screen capture handler already
            // exists.
            getScreenCaptureHandler()
            sessionPropertyStore = SessionPropertyStore()
        }
        return sessionPropertyStore!!
    }

    private fun getGestureDispatcher(): GestureDispatcher {
        if (gestureDispatcher == null) {
            // UXCamHelper.cachedScreenName is read once, when the dispatcher is first created.
            gestureDispatcher = GestureDispatcher(UXCamHelper.cachedScreenName, screenActionModule.getNodeProvider())
        }
        return gestureDispatcher!!
    }

}
