package app.occlusion

import android.graphics.Bitmap

/** Draws the request's windows into [bitmap]: PixelCopy, or the View.draw fallback. */
interface FrameProcessor {
    suspend fun process(request: FrameCaptureRequest, bitmap: Bitmap): Result<CapturedFrame>
}
