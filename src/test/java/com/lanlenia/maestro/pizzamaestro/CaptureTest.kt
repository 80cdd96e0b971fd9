package com.lanlenia.maestro.pizzamaestro

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.uxcam.UXCam
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The recording's frames, from the app's start: captured from the running activity, with what the app occludes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {

    @Test
    fun framesOfTheRunningActivityReachTheEncoderWithTheRectTheAppOccludes() {
        val app = AppDriver.start()
        SdkDriver.start().call(JSONObject("""{"call":"startWithConfiguration","appKey":"localdemokey"}"""))
        var log: CaptureSteps.FrameLog? = null
        while (log == null) log = CaptureSteps.FrameLog.attach().also { VideoSteps.watch(0.2) }
        VideoSteps.watch(1.5)
        val before = log.drain()
        UXCam.applyOcclusionRects(JSONArray("[[0,0,100,100]]"), true)
        VideoSteps.watch(2.5)
        val after = log.drain()

        val decor = app.activity.window.decorView
        val drawn = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
        assertTrue(before.isNotEmpty())
        for (run in before + after) {
            assertEquals(drawn.width * run.bitmap.height / drawn.height.toDouble(), run.bitmap.width.toDouble(), 2.0)
            assertEquals(drawn.getPixel(200, 300), CaptureSteps.colourAt(run.bitmap, 200, 300))
        }
        assertEquals(drawn.getPixel(20, 20), CaptureSteps.colourAt(before.last().bitmap, 20, 20))
        // The rect is occluded in the next frame only: the app hands its rects for each frame.
        val occluded = after.indexOfFirst { CaptureSteps.colourAt(it.bitmap, 20, 20) == Color.BLACK }
        assertTrue(occluded >= 0)
        assertEquals(1, after[occluded].count)
        assertNotEquals(Color.BLACK, CaptureSteps.colourAt(after[occluded + 1].bitmap, 20, 20))
    }
}
