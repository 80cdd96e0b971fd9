package app.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.autofill.SensitiveViewRegistry
import app.autofill.SensitiveViewRegistryImpl
import app.occlusion.BitmapPool
import app.occlusion.CaptureTelemetry
import app.occlusion.ComposeOcclusionRepository
import app.occlusion.KeyboardDetector
import app.occlusion.OcclusionIntervalTracker
import app.occlusion.OcclusionRulesRepository
import app.occlusion.ScreenCaptureSettings
import app.screenshot.ScreenshotStateHolder
import app.user.UserSessionInfo
import com.uxcam.screenshot.ai.AITextOcclusionEngine
import com.uxcam.screenshot.ai.ScreenshotFallbackAITextOcclusionEngine
import com.uxcam.screenshot.screenshotTaker.CrossPlatformDelegate
import screenshot.occlusion.OcclusionRuleEngine
import screenshot.occlusion.ScreenOcclusionPolicy

/**
 * The screenshot module: the capture and occlusion state that the recorder, the gesture tracker
 * and the public API share, one per process. It holds the views to occlude, the per-screen
 * occlusion rules, the rects the app asks to occlude, the cross-platform rect source and the
 * AI text engine; the capture pipeline (ScreenshotCapturer) is built over them.
 */
class AppContext private constructor() {

    private val screenshotStateHolder = ScreenshotStateHolder()
    private val sensitiveViewRegistry: SensitiveViewRegistry = SensitiveViewRegistryImpl(Handler(Looper.getMainLooper()))
    private val occlusionPolicy: ScreenOcclusionPolicy = OcclusionRuleEngine()
    private val occlusionSettings = OcclusionRulesRepository(occlusionPolicy)
    private val composeOcclusionRepository = ComposeOcclusionRepository()
    private val crossPlatformDelegate = CrossPlatformDelegate()
    private val aiTextOcclusionEngine: AITextOcclusionEngine = ScreenshotFallbackAITextOcclusionEngine()
    private val keyboardDetector = KeyboardDetector()
    private val intervalTracker = OcclusionIntervalTracker()
    private val screenCaptureSettings = ScreenCaptureSettings()
    private val captureTelemetry = CaptureTelemetry()
    @Volatile
    private var bitmapPool: BitmapPool? = null

    /** The user the frames are recorded for. */
    val sessionInfo = UserSessionInfo()

    fun getScreenshotStateHolder(): ScreenshotStateHolder = screenshotStateHolder

    /** The rects the app occludes through applyOcclusionRects (drawn into the next frame). */
    fun getRectOcclusion(): ScreenshotStateHolder = screenshotStateHolder

    fun getSensitiveViewRegistry(): SensitiveViewRegistry = sensitiveViewRegistry

    fun getOcclusionPolicy(): ScreenOcclusionPolicy = occlusionPolicy

    fun getOcclusionSettings(): OcclusionRulesRepository = occlusionSettings

    fun getComposeOcclusionRepository(): ComposeOcclusionRepository = composeOcclusionRepository

    fun getCrossPlatformDelegate(): CrossPlatformDelegate = crossPlatformDelegate

    fun getAITextOcclusionEngine(): AITextOcclusionEngine = aiTextOcclusionEngine

    fun keyboardDetector(): KeyboardDetector = keyboardDetector

    fun getCaptureTelemetry(): CaptureTelemetry = captureTelemetry

    /** The pool of capture bitmaps; created on first use, trimmed by the system's memory callbacks. */
    fun getBitmapPool(context: Context): BitmapPool =
        bitmapPool ?: synchronized(this) {
            bitmapPool ?: BitmapPool(MAX_POOL_BYTES, captureTelemetry, 3).also {
                context.applicationContext.registerComponentCallbacks(it)
                bitmapPool = it
            }
        }

    /** The capture options of the start configuration. */
    fun screenCapture(): ScreenCaptureSettings = screenCaptureSettings

    /** The occlusions kept over the screen transition in progress. */
    fun intervalTracker(): OcclusionIntervalTracker = intervalTracker

    companion object {
        private const val MAX_POOL_BYTES = 32L * 1024 * 1024

        @Volatile
        private var instance: AppContext? = null

        @JvmStatic
        fun getInstance(): AppContext =
            instance ?: synchronized(this) { instance ?: AppContext().also { instance = it } }
    }
}
