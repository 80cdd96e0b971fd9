/*
 * Frame processor that never captures. Each process call reports a failure for
 * SURFACE_CONTROL_EXPERIMENTAL to telemetry and returns a value built from a new
 * UnsupportedOperationException, ignoring the request and the bitmap.
 */
package app.occlusion;

import android.graphics.Bitmap;

final class SurfaceControlCaptureStrategy implements FrameProcessor {
    private final CaptureTelemetry telemetry;

    public SurfaceControlCaptureStrategy(CaptureTelemetry captureTelemetry) {
        c9.l_2.e(captureTelemetry, "telemetry");
        this.telemetry = captureTelemetry;
    }

    @Override
    public final Object process(FrameCaptureRequest frameCaptureRequest, Bitmap bitmap, T8.d_2 continuation) {
        CaptureTelemetry.Defaults.recordCaptureFailure$default(this.telemetry, CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL, new UnsupportedOperationException("SurfaceControl path disabled by default"), false, 4, null);
        O8.o_2.a_2 companion = O8.o_2.b;
        return O8.o_2.b(O8.p_2.a(new UnsupportedOperationException("SurfaceControl path disabled by default")));
    }
}
