/*
 * Captures an activity's screen into a pooled bitmap on the default dispatcher and then applies
 * occlusion masks to it. captureBitmap fills in any missing size from the display metrics, lets
 * the selector pick a frame processor, acquires a bitmap and its return callback, and runs the
 * processor under a timeout inside the occlusion-rect fetcher. On a timeout or error,
 * captureWithFallback caps the size, hands the first bitmap back to the pool and retries with the
 * legacy processor under its own timeout. Each attempt produces a CaptureOutcome that carries the
 * bitmap and callback it used, so the caller can release that bitmap on failure or merge in the
 * fetched rects and draw masks on success.
 */
package app.occlusion

import android.graphics.Bitmap
import app.core.AppContext
import capture.LegacyFrameProcessor
import capture.PixelCopyCapturer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import screenshot.occlusion.ScreenOcclusionPolicy
import kotlin.math.min

/** Main screenshot capture engine */
class ScreenshotCapturer2(
    private val deviceCapabilities: DeviceCapabilities,
    private val pipelineSelector: CaptureStrategySelector,
    private val resourceManager: ResourceManager,
    private val telemetry: CaptureTelemetry,
    private val config: CaptureConfig,
    private val occlusionRenderer: OcclusionRenderer?,
    private val sensitiveViewFinder: app.autofill.SensitiveViewFinder?,
    private val sensitiveViewRegistry: app.autofill.SensitiveViewRegistry?,
    private val occlusionPolicy: ScreenOcclusionPolicy?,
    private val webViewDetector: app.autofill.OcclusionDetector?
) {
    /**
     * Built from the optional collaborators; captureBitmap asks it for a fresh mask handler on
     * every capture.
     */
    private val occlusionDetector =
        OcclusionDetector(
            occlusionRenderer,
            sensitiveViewFinder,
            sensitiveViewRegistry,
            occlusionPolicy,
            webViewDetector
        )
    /**
     * The delegate is passed as a lambda, so the AppContext lookup happens only when the fetcher
     * invokes it, not when this object is built.
     */
    private val occlusionRectFetcher = OcclusionRectFetcher({ AppContext.getInstance().getCrossPlatformDelegate() })
    /**
     * A null handler leaves the request's existing handler in place. If the request already holds
     * this same instance, the request is returned as is instead of being copied.
     */
    private fun FrameCaptureRequest.withSnapshotProvider(
        snapshotProvider: SnapshotProvider.IMaskHandler?
    ): FrameCaptureRequest {
        if (snapshotProvider == null) return this
        return if (occlusionSnapshotProvider === snapshotProvider) this
        else copy(occlusionSnapshotProvider = snapshotProvider)
    }

    private fun createOcclusionInterceptor(): SnapshotProvider.IMaskHandler? {
        // The occlusion flag is handed to the detector. A null result means the requests keep
        // whatever handler they already carry.
        return occlusionDetector.createInterceptor(config.isOcclusionEnabled())
    }
    /**
     * A new legacy processor is made for each fallback attempt, and it reports to the shared
     * telemetry.
     */
    private fun createLegacyMethod(): FrameProcessor {
        return LegacyFrameProcessor(telemetry)
    }

    /**
     * Maps a processor to the method tag used in telemetry and outcomes. Any processor other than
     * the two known types is tagged LEGACY_DRAW.
     */
    private fun methodFor(processor: FrameProcessor): CaptureMethod =
        when (processor) {
            is PixelCopyCapturer -> CaptureMethod.PIXEL_COPY
            is LegacyFrameProcessor -> CaptureMethod.LEGACY_DRAW
            else -> CaptureMethod.LEGACY_DRAW // Conservative default
        }

    /**
     * Replaces only the non-positive dimensions. For example, width 0 and height 800 on a
     * 1080x2340 display gives 1080x800, and a request with both sides positive is returned
     * untouched.
     */
    private fun ensureDimensions(request: FrameCaptureRequest): FrameCaptureRequest {
        val requirements = request.requirements
        if (requirements.width > 0 && requirements.height > 0) return request

        val displayMetrics = request.activity.resources.displayMetrics
        val finalWidth = if (requirements.width > 0) requirements.width else displayMetrics.widthPixels
        val finalHeight =
            if (requirements.height > 0) requirements.height else displayMetrics.heightPixels
        return request.copy(requirements = requirements.copy(finalWidth, finalHeight, requirements.config))
    }

    /**
     * Attempts a capture with the legacy fallback. Reports the stage transition and any failure of
     * the fallback.
     */
    private suspend fun captureWithFallback(
        request: FrameCaptureRequest,
        bitmap: Bitmap,
        returnCallback: ((Bitmap) -> Unit)?,
        primaryError: Exception,
        processor: FrameProcessor,
        snapshotProvider: SnapshotProvider.IMaskHandler?
    ): CaptureOutcome {
        // With fallback disabled, the primary error comes back with the primary bitmap and
        // callback still attached, so the failure branch in captureBitmap releases them.
        if (!config.isFallbackEnabled()) {
            return CaptureOutcome(
                Result.failure(primaryError),
                bitmap,
                returnCallback,
                methodFor(processor),
                request
            )
        }

        // Caps each side on its own terms. A 1440x3200 request with caps of 720x1600 becomes
        // 720x1600, and a side already under its cap keeps its size.
        val fallbackRequirements =
            request.requirements.copy(
                min(request.requirements.width, config.maxFallbackWidth()),
                min(request.requirements.height, config.maxFallbackHeight()),
                request.requirements.config
            )
        val fallbackRequest = request.copy(requirements = fallbackRequirements)

        // The primary bitmap goes back to the pool before the smaller one is acquired. From this
        // point every outcome must carry the fallback bitmap instead of the original.
        BitmapPool.release(bitmap, returnCallback)

        val fallbackBitmap =
            try {
                resourceManager.acquireBitmap(fallbackRequirements)
            } catch (e: Exception) {
                // The third argument is true on the fallback and outer-catch paths and false for
                // primary and masking failures.
                telemetry.recordCaptureFailure(CaptureMethod.LEGACY_DRAW, e, true)
                // The primary error and the acquisition error are both chained into the returned
                // CaptureException.
                return CaptureOutcome(
                    Result.failure(
                        CaptureException(
                            "Failed to acquire fallback resources",
                            primaryError,
                            e
                        )
                    ),
                    Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                    null,
                    methodFor(processor),
                    request
                )
            }
        // The callback is fetched after acquisition so that it travels with fallbackBitmap.
        val fallbackReturnCallback = resourceManager.bitmapReturnCallback()
        val legacyProcessor = createLegacyMethod()
        val fromMethod = methodFor(processor)
        val toMethod = CaptureMethod.LEGACY_DRAW

        telemetry.recordStageTransition(
            fromMethod,
            toMethod,
            "Primary capture failed: ${primaryError.message}"
        )

        // The same mask handler is reused, so the legacy attempt carries the same occlusion setup
        // as the primary attempt.
        val fallbackRequestWithScale = fallbackRequest.withSnapshotProvider(snapshotProvider)
        return try {
            // A timeout here raises TimeoutCancellationException, which is an Exception, so the
            // catch below handles it together with processing errors.
            withTimeout(config.fallbackTimeoutMs()) {
                CaptureOutcome(legacyProcessor.process(
                    fallbackRequestWithScale,
                    fallbackBitmap
                ),
                    fallbackBitmap,
                    fallbackReturnCallback,
                    CaptureMethod.LEGACY_DRAW,
                    fallbackRequestWithScale
                )
            }
        } catch (e: Exception) {
            telemetry.recordCaptureFailure(CaptureMethod.LEGACY_DRAW, e, true)
            // A failed fallback still returns fallbackBitmap and its callback, so the caller can
            // put that bitmap back in the pool.
            CaptureOutcome(
                Result.failure(
                    CaptureException("Both primary and fallback capture failed", primaryError, e)
                ),
                fallbackBitmap,
                fallbackReturnCallback,
                CaptureMethod.LEGACY_DRAW,
                fallbackRequestWithScale
            )
        }
    }

    suspend fun captureBitmap(request: FrameCaptureRequest): Result<CapturedFrame> =
        withContext(Dispatchers.Default) {
            val totalTimer = telemetry.startTimer()
            try {
                val sizedRequest = ensureDimensions(request=request)

                val processor = pipelineSelector.selectRenderer(sizedRequest)

                val bitmap = resourceManager.acquireBitmap(sizedRequest.requirements)
                val returnCallback = resourceManager.bitmapReturnCallback()
                val snapshotProvider = createOcclusionInterceptor()

                // The fetcher gives back the block's CaptureOutcome together with the
                // cross-platform occlusion rects, which are destructured here.
                val (outcome, crossPlatformOcclusionRects) = occlusionRectFetcher.fetchOcclusionRects {
                    try {
                        withTimeout(config.captureTimeoutMs()) {
                            val requestWithSize = sizedRequest.withSnapshotProvider(snapshotProvider)
                            CaptureOutcome(processor.process(requestWithSize, bitmap),
                                bitmap,
                                returnCallback,
                                methodFor(processor),
                                requestWithSize
                            )
                        }
                    } catch (e: TimeoutCancellationException) {
                        // Timeouts are caught separately so the log names the configured limit.
                        // The timeout exception itself is passed on as the primary error.
                        telemetry.recordCaptureFailure(
                            methodFor(processor),
                            CaptureException2(
                                "Capture timed out after ${config.captureTimeoutMs()}ms"
                            ),
                            false
                        )
                        captureWithFallback(sizedRequest, bitmap, returnCallback, e, processor, snapshotProvider)
                    } catch (e: Exception) {
                        telemetry.recordCaptureFailure(methodFor(processor), e, false)
                        captureWithFallback(sizedRequest, bitmap, returnCallback, e, processor, snapshotProvider)
                    }
                }

                // The total time includes any fallback and is credited to the method that produced
                // the final outcome.
                val totalDuration = totalTimer.stop()
                telemetry.recordStageDuration(totalDuration, outcome.method)

                // On success, non-empty fetched rects replace the frame's own cross-platform list,
                // and they are appended to occludeRects in every case. The pool callback is taken
                // from the outcome, so it matches whichever bitmap that attempt used.
                outcome.result.fold(
                    onSuccess = { frame ->
                        val resultWithReturnCallback =
                            frame.copy(
                                crossPlatformOcclusionRects =
                                    if (crossPlatformOcclusionRects.isNotEmpty()) crossPlatformOcclusionRects else frame.crossPlatformOcclusionRects,
                                occludeRects = frame.occludeRects + crossPlatformOcclusionRects,
                                returnToPool = outcome.returnCallback
                            )

                        if (occlusionRenderer == null || !config.isOcclusionEnabled()) {
                            // Without a renderer, or with occlusion turned off, the frame is
                            // returned unmasked with its pool callback still attached.
                            return@withContext Result.success(resultWithReturnCallback)
                        }

                        try {
                            // The mask parameters are resolved from the request the successful
                            // attempt actually used, which for a fallback is the size-capped
                            // request.
                            val occluded = occlusionRenderer.applyOcclusionsAsync(resultWithReturnCallback, outcome.request,
                                outcome.request.occlusionSnapshotProvider?.resolveParams(outcome.request))
                            // If the renderer drew into a new bitmap, the captured frame is
                            // recycled and the new frame gets no pool callback. If it drew in
                            // place, the frame keeps its callback.
                            if (occluded.bitmap !== resultWithReturnCallback.bitmap) {
                                resultWithReturnCallback.recycle()
                                Result.success(occluded.copy(returnToPool = null))
                            } else {
                                Result.success(occluded)
                            }
                        } catch (e: Exception) {
                            // When masking fails, the captured bitmap is released and only the
                            // error is returned, so an unmasked frame is not handed out on this
                            // path.
                            telemetry.recordCaptureFailure(outcome.method, e, false)
                            BitmapPool.release(
                                outcome.bitmap,
                                outcome.returnCallback
                            )
                            Result.failure<CapturedFrame>(e)
                        }
                    },
                    onFailure = { error ->
                        BitmapPool.release(
                            outcome.bitmap,
                            outcome.returnCallback
                        )
                        Result.failure<CapturedFrame>(error ?: Exception("Unknown capture failure"))
                    }
                )
            } catch (e: Exception) {
                // This catch covers failures outside the fetch block, such as acquiring the
                // primary bitmap. The timer is stopped, but no stage duration is recorded.
                totalTimer.stop()
                telemetry.recordCaptureFailure(CaptureMethod.LEGACY_DRAW, e, true)
                Result.failure<CapturedFrame>(e)
            }
        }

    companion object

    /**
     * Bundles a result with the bitmap, callback, method and request of the attempt that produced
     * it, so that cleanup and masking act on that same attempt.
     */
    internal data class CaptureOutcome(
        val result: Result<CapturedFrame>,
        val bitmap: Bitmap,
        val returnCallback: ((Bitmap) -> Unit)?,
        val method: CaptureMethod,
        val request: FrameCaptureRequest
    )
}
