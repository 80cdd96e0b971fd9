package capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManager
import app.occlusion.CaptureMethod
import app.occlusion.CaptureTelemetry
import app.occlusion.CapturedFrame
import app.occlusion.FrameCaptureRequest
import app.occlusion.FrameMetadata
import app.occlusion.FrameProcessor
import app.util.isActivityGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The View.draw capture: draws every visible window root of the request into the bitmap, bottom
 * to top, each at its place on screen, scaled so the furthest right and bottom window edges meet
 * the bitmap's edges. Used where PixelCopy is unavailable or has failed.
 */
internal class LegacyFrameProcessor(private val telemetry: CaptureTelemetry) : FrameProcessor {

    override suspend fun process(request: FrameCaptureRequest, bitmap: Bitmap): Result<CapturedFrame> =
        withContext(Dispatchers.Main.immediate) {
            val timer = telemetry.startTimer()
            try {
                if (isActivityGone(request.activity)) throw IllegalStateException("Activity is finishing")
                val roots = request.viewRoots.filter { it.view.isShown && it.view.width > 0 && it.view.height > 0 }
                if (roots.isEmpty()) throw IllegalStateException("No visible window to draw")
                // The same native size the renderer's LegacyDraw mapping uses for its rects.
                val nativeWidth = request.viewRoots.maxOf { it.rect.right }
                val nativeHeight = request.viewRoots.maxOf { it.rect.bottom }
                val scaleX = if (nativeWidth > 0) bitmap.width.toFloat() / nativeWidth else 1f
                val scaleY = if (nativeHeight > 0) bitmap.height.toFloat() / nativeHeight else 1f
                val canvas = Canvas(bitmap)
                for (root in roots) {
                    canvas.save()
                    try {
                        canvas.scale(scaleX, scaleY)
                        canvas.translate(root.rect.left.toFloat(), root.rect.top.toFloat())
                        val params = root.layoutParams
                        if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                            canvas.drawARGB((255 * params.dimAmount).toInt(), 0, 0, 0)
                        }
                        root.view.draw(canvas)
                    } finally {
                        canvas.restore()
                    }
                }
                val durationMs = timer.stop()
                val resources = request.activity.resources
                val frame = CapturedFrame(
                    bitmap = bitmap,
                    metadata = FrameMetadata(
                        "LegacyDraw",
                        durationMs,
                        resources.displayMetrics.density,
                        resources.configuration.orientation
                    )
                )
                telemetry.recordSuccess(CaptureMethod.LEGACY_DRAW, frame.metadata)
                Result.success(frame)
            } catch (e: Exception) {
                timer.stop()
                telemetry.recordFailure(CaptureMethod.LEGACY_DRAW, e)
                Result.failure(e)
            }
        }
}
