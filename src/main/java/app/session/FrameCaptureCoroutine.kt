/*
 * Captures one screen frame for ScreenCaptureManager and wraps it in a FramePacket, or returns
 * null after recording why through telemetry. It first takes a frame id and both clocks, then
 * checks for a current Activity, reads rotation and orientation, and snapshots the screen context
 * and user session before calling captureScreenshot. The context may be rebuilt so its validity
 * starts at this capture, and the packet's stage is chosen from that final context. Any exception
 * thrown inside the try is recorded with the frame id, and the result is null.
 */
package app.session

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import app.util.ActivityHelper
import app.core.AppContext
import app.user.UserSession
import java.lang.ref.WeakReference

/** Perform single frame capture. */
suspend fun ScreenCaptureManager.captureFrame(): FramePacket? {
    // The id is taken before any check, so skipped and failed frames also use up an id, which
    // their telemetry records.
    val frameId = frameCounter.incrementAndGet()
    val wallMs = System.currentTimeMillis()
    // This monotonic timestamp is the single capture time used for the validity checks, the packet
    // timestamps and the capture duration.
    val nowNs = SystemClock.elapsedRealtimeNanos()
    
    try {
        // 1. Check if we have an active activity
        val activity = ActivityHelper.currentContext() as? Activity
        var comp = activity
        if (comp == null) {
            telemetry.recordCaptureSkipped(frameId, "no_activity")
            return null
        }
        
        // 2. Read display rotation and orientation
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API R and later the display can be null, and then rotation falls back to 0.
            comp.display?.rotation ?: 0
        } else {
            @Suppress("DEPRECATION") comp.windowManager.defaultDisplay.rotation
        }
        val orientation = comp.resources.configuration.orientation
        
        // Snapshot the screen context before capturing
        val screenCtx = screenContext.currentScreen.get() ?: screenContext.getCurrentScreen()
        // The cached current screen is preferred, and getCurrentScreen() is used only when nothing
        // is cached.
        val frameScreenName = screenCtx.primaryScreen.screenName

        // Any failure to read the session becomes null, so the capture goes ahead without a user
        // id or token.
        val userInfo: UserSession? = try {
            AppContext.getInstance().sessionInfo.current
        } catch (e: Exception) { null }
        val userId = userInfo?.userId
        val userToken = userInfo?.token

        val ctxId = screenCtx.contextId
        val stable = screenCtx.stableFromNs != null
        
        val capturedRaw = captureScreenshot(comp, frameScreenName, userId, userToken, ctxId, stable)
        
        if (capturedRaw == null) {
            telemetry.recordCaptureSkipped(frameId, "capture_failed")
            return null
        }
        
        // If captured before the context became valid, start its validity at the capture time
        val finalScreenCtx = screenCtx.let { ctx ->
            val capturedAt = ctx.stableFromNs
            // Example: with stableFromNs set, validFromNs = 1_000 and nowNs = 900, the context is
            // rebuilt with nowNs (900) as its validity start.
            if (capturedAt != null && nowNs < ctx.validFromNs) {
                ScreenContext(
                    ctx.contextId, ctx.primaryScreen, ctx.overlayScreens, 
                    nowNs, capturedAt, ctx.validToNs, ctx.sessionEpoch
                )
            } else {
                ctx
            }
        }

        // 3. Pack into FramePacket with correct ScreenContext
        val bitmap = capturedRaw.bitmap
        val viewRoots = capturedRaw.viewRoots
        val elapsedMs = toElapsedMillis(nowNs)
        
        // The stage is READY_FOR_OCCLUSION only when the context is stable, nowNs >= validFromNs,
        // and validToNs is null or later than nowNs; every other case gets CAPTURED.
        val packet = FramePacket(
            frameId,
            bitmap,
            rotation,
            orientation,
            nowNs,
            wallMs,
            elapsedMs,
            finalScreenCtx,
            if (finalScreenCtx.stableFromNs != null && nowNs >= finalScreenCtx.validFromNs) {
                val validTo = finalScreenCtx.validToNs
                // Example: validFrom 900, validTo 2_000, now 900 gives READY_FOR_OCCLUSION, but
                // with validTo 900 the frame stays CAPTURED.
                if (validTo == null || nowNs < validTo) FrameStage.READY_FOR_OCCLUSION else FrameStage.CAPTURED
            } else {
                FrameStage.CAPTURED
            },
            capturedRaw.captureMethod,
            (SystemClock.elapsedRealtimeNanos() - nowNs) / 1_000_000,
            capturedRaw.returnToPool,
            OcclusionContext(WeakReference(comp), viewRoots),
            0
        )

        // This counts only frames that produced a packet.
        totalFramesCaptured.incrementAndGet()
        
        // Record successful capture
        try {
            val sl = ServiceLocator.getInstance()
            sl.getCaptureTelemetry().recordFrameCapture(frameScreenName, ctxId, elapsedMs)
        } catch (e: Exception) {
            // Non-critical - don't fail frame capture on telemetry error
        }
        
        return packet
        
    } catch (e: Exception) {
        // The frame id passed here is the one the failed attempt consumed.
        telemetry.recordCaptureError(frameId, e)
        return null
    }
}
