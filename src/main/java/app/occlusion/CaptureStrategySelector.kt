package app.occlusion

import capture.LegacyFrameProcessor
import capture.PixelCopyCapturer

/** Picks the processor for a capture: PixelCopy where the device supports it, else View.draw. */
class CaptureStrategySelector(
    private val deviceCapabilities: DeviceCapabilities,
    private val telemetry: CaptureTelemetry,
    private val config: CaptureConfig,
) {
    private val pixelCopy by lazy { PixelCopyCapturer(telemetry, config) }
    private val legacy by lazy { LegacyFrameProcessor(telemetry) }

    fun selectRenderer(request: FrameCaptureRequest): FrameProcessor =
        if (deviceCapabilities.resolveConfig().supportsPixelCopy) pixelCopy else legacy
}
