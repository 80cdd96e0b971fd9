/*
 * Records screen frames into an encoded video file for one session at a time and passes the
 * finished file on for upload. startRecording claims the recordingActive flag, stores the session
 * context and runs initializeRecording. That method builds a RecordingConfig, saves recovery
 * state, picks a frame source, creates the encoder for the selected backend, and starts a
 * FrameScheduler that moves frames from the source into the encoder. onFrameCaptured feeds
 * durations to that scheduler, and stopRecording stops the scheduler and then the encoder.
 * handleEncoderFailure swaps a failed hardware backend for JCODEC once, or reports the error and
 * ends the session.
 */
package app.session

import android.graphics.Bitmap
import app.core.AppContext
import app.metrics.ScreenMetrics
import app.orientation.SessionCallback
import app.screenaction.module.ScreenActionModule
import app.util.ActivityHelper
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Handles recording of screen content to an encoded video file.
 * Starting and stopping a session is guarded by an atomic flag.
 */
class ScreenVideoController {

    private val encoderFactory = EncoderFactory()
    private val sessionDataManager = SessionDataManager()
    /**
     * Shared by the frame source, every encoder created here and the failure path, so one
     * session's start, failures, fallback and completion are all recorded on this one object.
     */
    @JvmField val encodingTelemetry = EncodingTelemetry()

    /**
     * Set by createFrameSource during initializeRecording, then handed to the encoder and the
     * scheduler. A fallback encoder reuses this same source rather than creating a new one.
     */
    @JvmField var frameSource: RecordingController2? = null
    /**
     * Replaced by handleEncoderFailure, possibly during start(). initializeRecording compares this
     * field by identity to detect that the replacement happened.
     */
    @JvmField var encoder: ScreenRecorder? = null
    /**
     * Assigned at the start of initializeRecording; handleEncoderFailure reads it, so that method
     * relies on initializeRecording having run first.
     */
    private lateinit var encoderBackend: CodecType

    // Session metadata for the currently active encoder session
    @JvmField var activeSessionId: String? = null
    /**
     * Set only by startRecording. While it is null, both notifyUploadOrchestrator and
     * initializeVideoConfig take their legacy settings-based paths.
     */
    private var sessionContext: SessionContext? = null

    // State
    @JvmField var sessionCallback: SessionCallback? = null
    /**
     * Rebuilt on every initializeRecording. It must be set before createFrameSource and before any
     * encoder is built, because both dereference it with !!.
     */
    @JvmField var videoConfig: RecordingConfig? = null
    /**
     * Created only after an encoder has started, and replaced whenever the fallback encoder
     * starts.
     */
    @JvmField var frameScheduler: FrameScheduler? = null

    /**
     * compareAndSet(false, true) in startRecording lets only one caller start a session. The flag
     * is cleared by stopRecording, by a failed start, and by a terminal encoder failure.
     */
    private val recordingActive = AtomicBoolean(false)
    private val starting = AtomicBoolean(false)
    /**
     * Set true after the primary or fallback encoder starts, and cleared in stopRecording's
     * finally block. It is a plain field, unlike the atomic flags.
     */
    @JvmField var encoderStarted = false

    /**
     * The selector's right value chooses the encoder backend in initializeRecording. Its left
     * value supplies the MIME type used by the legacy config path.
     */
    private val encoderSelector: ConfigPair
    private val codecConfig: CodecSelector

    init {
        encoderSelector = SharedInstanceHolder.getInstance()
        codecConfig = encoderSelector.left
    }

    /**
     * Hands a finished video file to the upload orchestrator, resolving the local and
     * backend session ids from the session context or, without one, from the legacy state.
     */
    fun notifyUploadOrchestrator(videoFile: File?, encrypted: Boolean) {
        // Any exception raised while resolving ids or handing off the file is logged here and not
        // rethrown, so callers never see a failure from this method.
        try {
            var backendId: String? = null
            val parentFile = videoFile?.parentFile
            // Read once into a local so that the same context is used for all three values even if
            // the field changes meanwhile.
            val context = sessionContext
            val localId: String?
            val offline: Boolean
            if (context != null) {
                localId = context.localSessionId
                backendId = context.backendSessionId
                offline = context.backendMissing
                Verbose.debugD(
                    "[VIDEO_NOTIFY_CONTEXT] Using SessionContext: local=$localId, backend=$backendId, offline=$offline",
                    LogTag.SCREEN_RECORDING
                )
            } else {
                // Precedence in the legacy path is activeSessionId first, then the name of the
                // folder holding the video. Using the folder name is reported as a warning event.
                var fallbackId = activeSessionId
                if (fallbackId == null && videoFile != null && parentFile != null) {
                    // Derive the session id from the folder holding the video
                    fallbackId = parentFile.name
                    val fallbackEvent = HashMap<String, String?>()
                    val fallbackEventName = "[ #event# ]".replace("#event#", "Session ID Fallback")
                    fallbackEvent["site_of_error"] = "ScreenVideoController::notifyUploadOrchestrator()"
                    fallbackEvent["reason"] = "activeSessionId was null, using folder name"
                    fallbackEvent["derived_id"] = fallbackId
                    Analytics.logWarning(fallbackEventName, fallbackEvent)
                }
                localId = fallbackId
                // The backend id is read from the video's folder. A read failure or an empty value
                // leaves backendId null, which the event below reports as the string "null".
                if (parentFile != null) {
                    try {
                        val storedId = ActivityHelper.readBackendSessionId(parentFile)
                        if (!storedId.isNullOrEmpty()) {
                            backendId = storedId
                        }
                    } catch (_: Exception) {
                    }
                }
                Verbose.debugD(
                    "[VIDEO_NOTIFY_LEGACY] Using legacy flow: local=$localId, backend=$backendId",
                    LogTag.SCREEN_RECORDING
                )
                // The legacy path has no way to know whether the session is offline, so it always
                // reports false.
                offline = false
            }
            // A mismatch such as local "A" versus global "B" means the video belongs to an earlier
            // session. The mismatch is only logged; the upload still goes ahead under localId.
            val globalId = DataModelConfig.getSessionId()
            if (globalId != null && localId != null && globalId != localId) {
                val driftBuilder = AnalyticsEventBuilder()
                    .event("Session ID Drift Detected")
                    .site("ScreenVideoController::notifyUploadOrchestrator()")
                driftBuilder.add("reason", "Video completed for previous session while new session started")
                driftBuilder.add("active_session_id", localId).add("current_global_id", globalId)
                    .add("video_path", videoFile!!.absolutePath).send(4)
            }
            // The handoff happens only when a local id is known and the file exists on disk.
            // Otherwise the method returns without notifying anyone.
            if (localId != null && videoFile != null && videoFile.exists()) {
                UploadManager.getInstance().onVideoProcessingCompleteAsync(
                    VideoData(localId, backendId, videoFile, videoFile.length(), encrypted, parentFile)
                )
                val notifiedBuilder = AnalyticsEventBuilder()
                    .event("Notified Upload Orchestrator")
                    .site("ScreenVideoController::notifyUploadOrchestrator()")
                notifiedBuilder.add("local_session_id", localId)
                    .add("backend_session_id", backendId ?: "null")
                    .add("is_offline_session", offline.toString())
                    .add("file_size", videoFile.length().toString())
                    .add("encrypted", encrypted.toString())
                    .send(1)
            }
        } catch (e: Exception) {
            Verbose.debugE(
                "Failed to notify upload orchestrator: ${e.message ?: e.toString()}",
                LogTag.SCREEN_RECORDING
            )
        }
    }

    /**
     * Start a recording session with the provided session context.
     */
    fun startRecording(context: SessionContext, callback: SessionCallback) {
        // Validate context has required fields
        if (context.localSessionId.isEmpty()) {
            // An empty local id is rejected before the flag is touched, so no recording state
            // changes and only the callback learns of the error.
            val error = IllegalArgumentException("SessionContext with valid localSessionId is required")
            Verbose.debugE("[VIDEO_START] ${error.message}", LogTag.SCREEN_RECORDING)
            callback.error(error)
            return
        }

        // If a session is already active, the call is ignored and the callback is never invoked.
        if (recordingActive.compareAndSet(false, true)) {
            // Both values are stored before initializeRecording runs, because it reads them to
            // choose the session id, the config and the output file.
            this.sessionContext = context
            this.activeSessionId = context.localSessionId

            Verbose.debugD(
                "[VIDEO_START_CONTEXT] Starting with context: local=${context.localSessionId}, " +
                        "backend=${context.backendSessionId}, offline=${context.backendMissing}",
                LogTag.SCREEN_RECORDING
            )

            this.sessionCallback = callback
            try {
                initializeRecording()
            } catch (e: Exception) {
                Verbose.debugE(e.message ?: e.toString(), LogTag.SCREEN_RECORDING)
                // Clearing the flag lets a later startRecording try again. The stored context and
                // callback are left in place.
                recordingActive.set(false)
                callback.error(e)
            }
        }
    }

    /**
     * Initializes frame source and encoder, and begins forwarding frames.
     */
    fun initializeRecording() {
        // The backend is read again from the selector on each initialization, so a JCODEC fallback
        // from an earlier session does not carry over.
        encoderBackend = encoderSelector.right
        // Id precedence is the context's local id, then activeSessionId, then the global session
        // id. The result may be null only when all three are missing.
        val localId = (sessionContext?.localSessionId)
            ?: (activeSessionId)
            ?: (DataModelConfig.getSessionId())
        videoConfig = initializeVideoConfig(localId)
        // Register crash-safe recovery state for this session
        run {
            val cfg = videoConfig
            if (localId != null && cfg != null) {
                val ctxApp = ActivityHelper.currentContext()
                if (ctxApp != null) {
                    // Prefer fragmented output as the file target when enabled
                    val fragmentedFile = if (FeatureFlags.isEnabled("crash_safe_video")) {
                        CrashSafeFileHelper.resolveRawFile(cfg.outputFile)
                    } else null
                    // The raw file is used only when the flag is on and the helper resolves a
                    // non-null file. The last argument passed below is 1 in that case and 2 for
                    // the plain output file.
                    val targetFile = fragmentedFile ?: cfg.outputFile
                    VideoRecoveryState2.saveRecoveryState(
                        ctxApp,
                        localId,
                        targetFile,
                        false,
                        if (fragmentedFile != null) 1 else 2
                    )
                }
            }
        }
        // createFrameSource always returns a source, falling back internally, so failures in the
        // queue path never reach the caller.
        frameSource = createFrameSource()
        // Start telemetry session
        encodingTelemetry.recordSessionStart(encoderBackend)

        // Track video recording started
        val eventBuilder = AnalyticsEventBuilder()
            .event("Video Recording Started")
            .site("ScreenVideoController::initializeRecording()")
        // The event is sent before any encoder exists, so it records the intended backend even if
        // that backend fails and is replaced.
        eventBuilder.add("backend", encoderBackend.name)
            .add("width", videoConfig!!.width.toString())
            .add("height", videoConfig!!.height.toString())
            .add("frame_rate", videoConfig!!.frameRate.toString())
            .add("bitrate", videoConfig!!.bitrate.toString())
            .send(1)

        try {
            // Any other CodecType value throws here, and the catch below sends that exception to
            // handleEncoderFailure like any other start failure.
            encoder = when (encoderBackend) {
                CodecType.EGL_H264 -> MediaCodecSurfaceEncoder(videoConfig!!, frameSource, encodingTelemetry)
                CodecType.NATIVE_H264 -> MediaCodecGlEncoder(videoConfig!!, frameSource, encodingTelemetry)
                CodecType.JCODEC -> VideoEncoder(videoConfig!!, frameSource, encodingTelemetry)
                else -> throw IllegalArgumentException("Unknown encoder backend: $encoderBackend")
            }
            // EncoderCallback holds this controller, which is how encoder events can reach
            // handleEncoderFailure during or after start().
            encoder?.setCallback(EncoderCallback(this))
            val primary = encoder
            primary?.start()
            // An encoder that reported its failure from start() was replaced by
            // handleEncoderFailure, which starts the scheduler for its fallback.
            if (encoder !== primary) return
            encoderStarted = true
            // Start frame scheduler with fps-based cadence
            val scheduler = FrameScheduler(frameSource!!, encoder!!, videoConfig!!.frameRate)
            frameScheduler = scheduler
            scheduler.start()
            Verbose.debugD(
                "Frame scheduler started at ${videoConfig!!.frameRate} fps",
                LogTag.SCREEN_RECORDING
            )
        } catch (e: Exception) {
            // Failures while constructing the encoder, starting it, or starting the scheduler all
            // take the fallback route.
            handleEncoderFailure(e)
        }
    }

    /**
     * Create appropriate frame source (queue-backed source preferred).
     */
    private fun createFrameSource(): RecordingController2 {
        // Try queue-based source first
        try {
            // Initialize service locator if needed
            if (ServiceLocator.instance == null) {
                // The ServiceLocator is created lazily from the app context and the module. The
                // fallback path and onFrameCaptured repeat this same check.
                val context = AppContext.getInstance()
                val module = ScreenActionModule.getInstance()
                ServiceLocator.instance = ServiceLocator(context, module)
            }

            val core = ServiceLocator.instance!!
            // Resolve components from service locator
            // Frame coordinator for cadence-aware frame dispatching
            val coordinator = core.getVideoTimeline()
            val identity = core.getSessionRepository()
            val verifier = core.recordingController
            val cfg = videoConfig!!
            // The recording controller is initialized and started with this session's size and
            // frame rate before its pipeline is read, because the pipeline is read right after
            // start.
            verifier.ensureInitialized()
            verifier.start(encodingTelemetry, FramePipelineConfig(1000L, Bitmap.Config.ARGB_8888, cfg.width, cfg.height, cfg.frameRate), true)
            // Pull current encoding pipeline if available
            val pipeline = verifier.pipeline.current
            val encodingPipeline = pipeline?.processor
            // The queue-backed source is used only when both the session repository and a pipeline
            // processor are present. Otherwise a warning is logged and the method falls through to
            // the bitmap source.
            if (identity != null && encodingPipeline != null) {
                // Mark pipeline ready unless it was already closed
                try {
                    val p = verifier.pipeline.current
                    // A pipeline that was already closed is left as it is. A failure in this step
                    // is logged but does not stop the handler from being returned.
                    p?.let { if (!it.closed) it.ready = true }
                } catch (t: Throwable) {
                    Verbose.debugW("Failed to mark pipeline ready: ${t.message}")
                }
                return FrameCaptureHandler(identity, encodingTelemetry, encodingPipeline, coordinator)
            }

            Verbose.debugW(
                "Pipeline components not available, falling back to BitmapFrameSource",
                LogTag.SCREEN_RECORDING
            )
        } catch (e: Exception) {
            // Any exception in the queue path is logged, and the method continues to the bitmap
            // fallback.
            Verbose.debugE(
                "Failed to create QueueBackedFrameSource, falling back to BitmapFrameSource",
                LogTag.SCREEN_RECORDING
            )
        }

        // Fallback: Bitmap-backed source
        try {
            if (ServiceLocator.instance == null) {
                val context = AppContext.getInstance()
                val module = ScreenActionModule.getInstance()
                ServiceLocator.instance = ServiceLocator(context, module)
            }
            val core = ServiceLocator.instance!!
            val coordinator = core.getVideoTimeline()
            // Ensure coordinator cadence matches recording config
            val fps = videoConfig!!.frameRate
            // The coordinator's cadence is aligned with the config: 30 fps gives 1000 / 30 = 33
            // ms, and a rate above 1000 would give 0, which is raised to 1. A rate of 0 or below
            // leaves the interval unchanged.
            if (fps > 0) {
                coordinator.frameIntervalMs = (1000L / fps).coerceAtLeast(1L)
            }
        } catch (_: Exception) {
            // Ignore wiring failures
        }

        // The bitmap source is returned even when the coordinator wiring above failed.
        return BitmapFrameSource(
            videoConfig!!.width,
            videoConfig!!.height
        )
    }

    /**
     * Schedules frames covering the given duration (in milliseconds) on the frame scheduler.
     */
    fun onFrameCaptured(durationMs: Long) {
        // Calls are ignored when there is no scheduler yet or the duration is zero or negative.
        if (frameScheduler != null && durationMs > 0L) {
            // Best-effort hookup to touchTracker and elapsed time for frame timestamps
            var tracker: SessionTimeline? = null
            // This holds the state holder, or null if the lookup threw. The tracker is assigned
            // inside the same try block, so either or both can be missing.
            val elapsedTime = try {
                if (ServiceLocator.instance == null) {
                    val context = AppContext.getInstance()
                    val module = ScreenActionModule.getInstance()
                    ServiceLocator.instance = ServiceLocator(context, module)
                }
                val core = ServiceLocator.instance!!
                tracker = core.getVideoTimeline()
                core.stateHolder
            } catch (_: Exception) { null }

            // Each adapter exists only when its lookup succeeded, so the scheduler may receive
            // null for either one.
            val tsListener = tracker?.let { TimeListener { ms -> it.recordTimestamp(ms) } }
            val mapper = elapsedTime?.let { TimeMapper { ms -> it.elapsedMillisAt(ms) } }
            frameScheduler?.onFrameAvailable(durationMs, tsListener, mapper)
        }
    }

    /**
     * Stop recording and signal completion via callback.
     */
    fun stopRecording() {
        // Only the first stop after a successful start does any work. The scheduler is stopped
        // before the encoder so it stops feeding frames before the encoder shuts down.
        if (recordingActive.compareAndSet(true, false)) {
            try {
                frameScheduler?.stop()
                encoder?.stop()
            } catch (e: Exception) {
                Verbose.debugE("Failed to stop recording: ${e.message ?: e.toString()}", LogTag.SCREEN_RECORDING)
                // The flag has already been cleared, so a failed stop is reported to the callback
                // but is not retried by a second call.
                sessionCallback?.error(e)
            } finally {
                encoderStarted = false
            }
        }
    }

    /**
     * Both paths write to RecordingFiles.outputFileFor(localId), use a screenshot interval of
     * 1000, and take the encryption flag from DataModelConfig. Only the size, bitrate, rate,
     * keyframe interval and MIME type differ between the paths.
     */
    private fun initializeVideoConfig(localId: String?): RecordingConfig {
        // Check if we have SessionContext with VideoConfig
        val sessionVideoConfig = sessionContext?.videoConfig
        if (sessionVideoConfig != null) {
            // Use session-specific config
            val file = RecordingFiles.outputFileFor(localId)
            val encrypted = DataModelConfig.isEncryptionEnabled
            val config = VideoConfigBuilder()
                .setWidth(sessionVideoConfig.width)
                .setHeight(sessionVideoConfig.height)
                .setBitrate(sessionVideoConfig.bitrate)
                .setFrameRate(sessionVideoConfig.frameRate.toInt().coerceAtLeast(1))
                .setIFrameInterval(sessionVideoConfig.iFrameIntervalSec)
                .setMimeType(sessionVideoConfig.mimeType)
                .setOutputFile(file)
                .setScreenshotIntervalMs(1000)
                .setEncryptionEnabled(encrypted)
                .build()
            Verbose.debugD("[VIDEO_CONFIG] Using session-specific VideoConfig: quality=${sessionVideoConfig.videoQuality}, " +
                    "${sessionVideoConfig.width}x${sessionVideoConfig.height}@${sessionVideoConfig.frameRate.toInt().coerceAtLeast(1)}fps, " +
                    "${sessionVideoConfig.bitrate / 1000}kbps", LogTag.SCREEN_RECORDING)
            return config
        } else {
            // Fallback to existing SettingsData-based config for backward compatibility
            ScreenMetrics.getInstance().setVideoResolution(DataModelConfig.videoResolution)
            var width = ScreenMetrics.getInstance().getWidth()
            var height = ScreenMetrics.getInstance().getHeight()
            // When the metrics give no usable size, a portrait size is derived instead. For
            // example, a resolution of 720 gives a height of round(720 × 16 / 9) = 1280, and a
            // resolution of 0 is raised to 1, giving a height of round(1.78) = 2.
            if (width <= 0 || height <= 0) {
                // Derive a 9:16 size from the configured resolution
                val base = max(1, DataModelConfig.videoResolution)
                val scaled = max(1, Math.round(base * 16.0f / 9.0f))
                width = ActivityHelper.alignDimension(base)
                height = ActivityHelper.alignDimension(scaled)
            }
            // Derived sizes go through alignDimension a second time here, while metric sizes are
            // aligned only here.
            val alignedWidth = ActivityHelper.alignDimension(width)
            val alignedHeight = ActivityHelper.alignDimension(height)
            val file = RecordingFiles.outputFileFor(localId)
            // Bitrate scales with the square root of the pixel count
            val bitrate = (sqrt((alignedWidth * alignedHeight).toDouble() / 153600) * 150000).toInt()
            // The keyframe interval is 100 divided by the frame interval, kept between 1 and 10.
            // At 30 fps: 100 / 33 = 3. At 10 fps: 100 / 100 = 1. At 1 fps: 100 / 1000 = 0, which
            // is raised to 1.
            val iFrameInterval = min(10, max(1, 100 / max(1, frameIntervalMs())))

            val config = VideoConfigBuilder()
                .setWidth(alignedWidth)
                .setHeight(alignedHeight)
                .setBitrate(bitrate)
                .setFrameRate(DataModelConfig.userconfigfps.coerceAtLeast(1))
                .setIFrameInterval(iFrameInterval)
                .setMimeType(codecConfig.mimeType)
                .setOutputFile(file)
                .setScreenshotIntervalMs(1000)
                .setEncryptionEnabled(DataModelConfig.isEncryptionEnabled)
                .build()
            Verbose.debugD("[VIDEO_CONFIG] Using legacy SettingsData-based config (no SessionContext or VideoConfig)",
                          LogTag.SCREEN_RECORDING)
            return config
        }
    }

    /**
     * Handle encoder failure by attempting fallback to alternative encoder.
     * Fallback: EGL_H264 and NATIVE_H264 fall back to JCODEC.
     */
    fun handleEncoderFailure(e: Exception) {
        // Record encoding failure in telemetry
        encodingTelemetry.recordEncodingFailure(encoderBackend, e.message)

        // Determine fallback encoder (forward-only: EGL_H264→JCODEC, NATIVE_H264→JCODEC, JCODEC→null)
        val fallbackEncoder = when (encoderBackend) {
            // There is exactly one fallback step. Because encoderBackend is set to JCODEC below, a
            // later failure of the JCODEC encoder maps to null and ends the session.
            CodecType.EGL_H264, CodecType.NATIVE_H264 -> CodecType.JCODEC
            else -> null
        }

        // This is replaced by the fallback's own exception if the fallback fails, so the callback
        // receives the most recent error.
        var lastError = e
        if (fallbackEncoder != null) {
            encodingTelemetry.recordFallbackActivated(encoderBackend, fallbackEncoder)

            // Track fallback activation
            val fallbackEvent = HashMap<String, String?>()
            val fallbackEventName = "[ #event# ]".replace("#event#", "Encoder Failed - Attempting Fallback")
            fallbackEvent["site_of_error"] = "ScreenVideoController::handleEncoderFailure()"
            fallbackEvent["failed_backend"] = encoderBackend.name
            fallbackEvent["fallback_backend"] = fallbackEncoder.name
            fallbackEvent["error"] = e.message
            Analytics.logWarning(fallbackEventName, fallbackEvent)

            try {
                // Clean up failed encoder first
                encoder?.let {
                    // Detached first: stopping a failed encoder reports its empty file, which must not start a second fallback.
                    it.setCallback(null)
                    try {
                        it.stop()
                    } catch (_: Exception) {
                        Verbose.debugW("Error stopping encoder during release", LogTag.SCREEN_RECORDING)
                    }
                    try {
                        it.release()
                    } catch (_: Exception) {
                        Verbose.debugW("Error releasing encoder", LogTag.SCREEN_RECORDING)
                    }
                    // The field is cleared before the fallback is built, so it stays null if
                    // building the fallback throws.
                    encoder = null
                }

                // Clear any thread-level interrupt state before starting the fallback encoder
                if (Thread.interrupted()) {
                    val clearedEvent = HashMap<String, String?>()
                    val clearedEventName = "[ #event# ]".replace("#event#", "Cleared Thread Interrupt Before Fallback")
                    clearedEvent["site_of_error"] = "ScreenVideoController::handleEncoderFailure()"
                    clearedEvent["previous_backend"] = encoderBackend.name
                    clearedEvent["fallback_backend"] = fallbackEncoder.name
                    Analytics.logWarning(clearedEventName, clearedEvent)
                }

                // Try fallback encoder
                encoderBackend = fallbackEncoder
                // The new encoder reuses the existing frameSource and videoConfig, so it records
                // the same size and rate into the same output file.
                encoder = when (fallbackEncoder) {
                    CodecType.EGL_H264 -> MediaCodecSurfaceEncoder(videoConfig!!, frameSource, encodingTelemetry)
                    CodecType.NATIVE_H264 -> MediaCodecGlEncoder(videoConfig!!, frameSource, encodingTelemetry)
                    CodecType.JCODEC -> VideoEncoder(videoConfig!!, frameSource, encodingTelemetry)
                    else -> throw IllegalArgumentException("Unknown encoder backend: $fallbackEncoder")
                }
                encoder?.setCallback(EncoderCallback(this))
                encoder?.start()
                encoderStarted = true
                // The old scheduler, if any, is stopped before a new one is started against the
                // fallback encoder.
                frameScheduler?.stop()
                val scheduler = FrameScheduler(frameSource!!, encoder!!, videoConfig!!.frameRate)
                frameScheduler = scheduler
                scheduler.start()
                // Returning here skips the terminal reporting below.
                return
            } catch (fallbackException: Exception) {
                // Forward-only fallback: if initialization fails, do not cascade further
                lastError = fallbackException
                Verbose.debugE(
                    "Fallback encoder failed: ${fallbackException.message ?: fallbackException.toString()}",
                    LogTag.SCREEN_RECORDING,
                )
            }
        }

        // All encoders failed or no fallback available
        val eventBuilder = AnalyticsEventBuilder()
            .site("ScreenVideoController::handleEncoderFailure()")
        // Terminal path: the event is sent, the active flag is cleared, the session is recorded as
        // incomplete with 0, and the callback receives the last error.
        eventBuilder.add("reason", "All encoders failed")
        eventBuilder.add("last_error", lastError.message).send(2)

        // With the flag cleared, a later stopRecording does nothing and a new startRecording is
        // allowed.
        recordingActive.set(false)
        encodingTelemetry.recordSessionComplete2(false, 0)
        sessionCallback?.error(lastError)
    }

    // Milliseconds between frames derived from the configured fps, at least 1
    private fun frameIntervalMs(): Int {
        val fps = DataModelConfig.userconfigfps
        // Worked examples: 30 fps gives round(33.3) = 33, and 3000 fps gives round(0.33) = 0,
        // which is raised to 1. A rate of 0 or below returns 1.
        return if (fps > 0) max(1, Math.round(1000.0f / fps)) else 1
    }
}
