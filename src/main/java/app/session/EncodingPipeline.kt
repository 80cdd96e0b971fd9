package app.session

import kotlinx.coroutines.sync.Mutex

/**
 * The queue-backed frame path of one pipeline: captures a frame of the current activity
 * (ScreenCaptureManager.captureFrame) and transforms it to the encoder's size and orientation
 * (FrameTransformer), one frame at a time.
 */
class EncodingPipeline(
    screenCaptureManager: ScreenCaptureManager,
    frameTransformer: FrameTransformer,
    val config: FramePipelineConfig,
    val telemetry: EncodingTelemetry,
) {
    val mutex = Mutex()
    val bitmapProducer: ScreenCaptureManager = screenCaptureManager
    val transformationPipeline: FrameTransformer = frameTransformer

    /** The next frame ready for the encoder, or null when none could be captured. */
    suspend fun encodeNextFrame(): FramePacket? = FrameCadenceRecorder(this).encodeNextFrame()
}
