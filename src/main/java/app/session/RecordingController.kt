/*
 * Sets up recording infrastructure and builds the frame pipeline. ensureInitialized runs the
 * memory-management initializer once, using double-checked locking on a volatile flag. start wires
 * a screen transition tracker, a capture manager, a frame transformer and an encoding pipeline
 * into a PipelineContext. That context is stamped with the current lifecycle epoch and then
 * swapped into the shared holder. Both methods lock the same controller instance, so they never
 * run at the same time.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

/**
 * Recording controller that initializes the recording infrastructure and
 * builds and swaps the frame pipeline context.
 */
internal class RecordingController(
    private val screenTagManager: ScreenTaggingCoordinator,
    private val sessionRepository: SessionDataStore,
    private val videoTimelineAligner: SessionTimeline,
    private val sessionLifecycleManager: LifecycleManager,
) {
    @Volatile
    private var initialized: Boolean = false
    private val infraInitializer: () -> Unit = { MemoryManagementInitializer.INSTANCE.invoke() }
    val pipeline = PipelineContextHolder()
    private var telemetry: EncodingTelemetry? = null

    fun ensureInitialized() {
        if (initialized) return
        synchronized(this) {
            // Checks again under the lock, because another thread may have finished initializing
            // between the first check and acquiring the lock.
            if (initialized) return
            try {
                infraInitializer()
                initialized = true
            } catch (e: Exception) {
                // initialized stays false after a failure, so the next call tries the initializer
                // again.
                Verbose.debugW("Failed to initialize recording infrastructure: ${e.message}")
            }
        }
    }

    @Synchronized
    fun start(
        telemetry: EncodingTelemetry,
        config: FramePipelineConfig,
        sessionStartSignal: Boolean,
    ) {
        // An existing context is kept unless sessionStartSignal is true. With no current context,
        // start always builds one.
        if (pipeline.current != null && !sessionStartSignal) return

        // The epoch is captured before any components are built, so the context records the
        // lifecycle epoch seen when start began.
        val snapshotEpoch = sessionLifecycleManager.epoch
        this.telemetry = telemetry
        // At 30 fps the interval becomes 1000 / 30 = 33 ms. Above 1000 fps the division yields 0,
        // which is raised to 1. A rate of 0 or below leaves the aligner's interval unchanged.
        try {
            // Align timer frame interval with requested frame rate if provided
            config.frameRate
                .takeIf { it > 0 }
                ?.let { fps ->
                    videoTimelineAligner.frameIntervalMs = (1000L / fps).coerceAtLeast(1L)
                }
        } catch (_: Throwable) {
            // Ignore config issues; defaults remain
        }

        // Build components locally only
        val localTracker =
            ScreenTransitionTracker(
                screenTagManager = screenTagManager,
                sessionRepository = sessionRepository,
            )
        val localEngine = ScreenCaptureManager(
            screenContext = localTracker,
            sessionRepository = sessionRepository,
            telemetry = telemetry,
            config = config,
        )
        val localBlur =
            FrameTransformer(
                config,
                telemetry,
            )
        val localEncoder =
            EncodingPipeline(
                screenCaptureManager = localEngine,
                frameTransformer = localBlur,
                config = config,
                telemetry = telemetry,
            )

        val context =
            PipelineContext(
                screenContextProvider = localTracker,
                bitmapProducer = localEngine,
                processor = localEncoder,
                config = config,
                epoch = snapshotEpoch,
            )
        // A context that is already closed is swapped in without being marked ready.
        if (!context.closed) context.ready = true
        pipeline.swapContext(context)
    }

}
