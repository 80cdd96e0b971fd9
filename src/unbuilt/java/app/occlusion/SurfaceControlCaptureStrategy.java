package app.occlusion;

import android.graphics.Bitmap;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

final class SurfaceControlCaptureStrategy implements FrameProcessor {
    private final CaptureTelemetry telemetry;

    public SurfaceControlCaptureStrategy(CaptureTelemetry captureTelemetry) {
        Intrinsics.checkNotNullParameter(captureTelemetry, "telemetry");
        this.telemetry = captureTelemetry;
    }

    /**
     * Always fails. It records a capture failure for SURFACE_CONTROL_EXPERIMENTAL and returns a
     * value wrapping a new UnsupportedOperationException. The bitmap is never read or written.
     */
    @Override
    public final Object process(FrameCaptureRequest frameCaptureRequest, Bitmap bitmap, Continuation continuation) {
        this.telemetry.recordCaptureFailure(CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL, new UnsupportedOperationException("SurfaceControl path disabled by default"), false);
        Result.Companion companion = Result.Companion;
        return ResultKt.createFailure(new UnsupportedOperationException("SurfaceControl path disabled by default"));
    }
}
