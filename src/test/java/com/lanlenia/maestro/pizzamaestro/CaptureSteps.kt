package com.lanlenia.maestro.pizzamaestro

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import app.session.FramePacket
import app.session.FrameScheduler
import app.session.ScreenRecorder
import app.session.ScreenVideoController
import app.session.ScreenVideoController2
import app.session.ServiceLocator
import app.util.ActivityHelper
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * AppHost's capture step, {"do":"frames","seconds":1,"at":[[x,y],..]}: the user watches the app for
 * that many seconds (as the "watch" step), then the frames that reached the video encoder since the
 * last such step are printed: how many the recording has captured so far, and each run of alike
 * frames with its size, capture method and its colour at each point of the screen.
 */
object CaptureSteps {

    fun handles(action: String) = action == "frames"

    fun run(app: AppDriver, step: JSONObject): List<String> {
        val log = FrameLog.attach()
        VideoSteps.watch(step.optDouble("seconds", 1.0))
        val points = step.optJSONArray("at") ?: JSONArray()
        val lines = mutableListOf("frames captured so far: ${capturedSoFar()}")
        if (log == null) return lines.also { it.add("no recording running") }
        for (run in log.drain()) {
            val colours = (0 until points.length()).joinToString(", ") {
                val x = points.getJSONArray(it).getInt(0)
                val y = points.getJSONArray(it).getInt(1)
                "($x,$y) #" + Integer.toHexString(colourAt(run.bitmap, x, y))
            }
            val which = if (run.count == 1) "frame ${run.first}" else "frames ${run.first}-${run.first + run.count - 1}"
            lines.add("$which: ${run.bitmap.width}x${run.bitmap.height} ${run.method} $colours")
        }
        return lines
    }

    /** The colour of a frame at a point of the screen (the frame is the screen scaled to the video's size). */
    fun colourAt(frame: Bitmap, x: Int, y: Int): Int {
        val screen = RuntimeEnvironment.getApplication().resources.displayMetrics
        return frame.getPixel(x * frame.width / screen.widthPixels, y * frame.height / screen.heightPixels)
    }

    /** The frames the recording's capture has made so far (its ScreenCaptureManager's count). */
    fun capturedSoFar(): Long =
        ServiceLocator.getInstance().recordingController.pipeline.current?.bitmapProducer?.totalFramesCaptured?.get() ?: 0

    /** A view of the activity in front, by its id name (the bridge's web view is "webview"). */
    fun viewNamed(name: String): View {
        val activity = ActivityHelper.currentContext() as Activity
        return activity.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))
            ?: throw IllegalArgumentException("No view named $name")
    }

    /** Occlusions as a steps file writes them: {"type":"overlay"|"blur"|"occludeAllTextFields","screens":[..],..}. */
    fun occlusions(items: JSONArray?): List<UXCamOcclusion> = (0 until (items?.length() ?: 0)).map {
        val item = items!!.getJSONObject(it)
        val screens = item.optJSONArray("screens")?.let { names -> (0 until names.length()).map(names::getString) }
        val exclude = item.optBoolean("excludeMentionedScreens")
        when (val type = item.getString("type")) {
            "overlay" -> UXCamOverlay.Builder().setColor(item.optLong("color", 0xFF000000).toInt())
                .setScreens(screens).setExcludeMentionedScreens(exclude).build()
            "blur" -> UXCamBlur.Builder().setBlurRadius(item.optInt("radius", 10)).setScreens(screens)
                .setExcludeMentionedScreens(exclude).build()
            "occludeAllTextFields" -> UXCamOccludeAllTextFields.Builder().setScreens(screens)
                .setExcludeMentionedScreens(exclude).build()
            else -> throw IllegalArgumentException("Unknown occlusion: $type")
        }
    }

    /** Alike frames that reached the encoder one after another: the first's number and a copy of it. */
    class Run(val first: Int, val bitmap: Bitmap, val method: String?, var count: Int = 1)

    /**
     * Sees each frame the recording's scheduler hands to the video encoder (the host wraps the
     * encoder the scheduler was built with), keeping a copy of each frame unlike the one before.
     */
    class FrameLog(private val encoder: ScreenRecorder) : ScreenRecorder by encoder {
        private val runs = ArrayList<Run>()
        private var seen = 0

        @Synchronized
        override fun encodeFrame(listener: FramePacket) {
            val bitmap = listener.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                seen++
                val last = runs.lastOrNull()
                if (last != null && last.bitmap.sameAs(bitmap)) last.count++
                else runs.add(Run(seen, bitmap.copy(Bitmap.Config.ARGB_8888, false), listener.captureMethod))
            }
            encoder.encodeFrame(listener)
        }

        /** The runs seen since the last call. */
        @Synchronized
        fun drain(): List<Run> = ArrayList(runs).also { runs.clear() }

        companion object {
            /** Wraps the running recording's encoder once; null when no recording runs. */
            fun attach(): FrameLog? {
                val holder = ScreenVideoController2.currentInstance.get() as? ScreenVideoController2
                val scheduler = (holder?.controller?.get() as? ScreenVideoController)?.frameScheduler ?: return null
                val field = FrameScheduler::class.java.getDeclaredField("encoder").apply { isAccessible = true }
                val encoder = field.get(scheduler) as ScreenRecorder
                return encoder as? FrameLog ?: FrameLog(encoder).also { field.set(scheduler, it) }
            }
        }
    }
}
