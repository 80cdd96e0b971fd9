package com.lanlenia.maestro.pizzamaestro

import app.session.FeatureFlags
import app.session.ScreenVideoController
import app.session.ServiceLocator
import app.session.ThreadSafeSingletonHolder
import app.session.VideoEncoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The session's video, recorded from the app's start as a user runs it. */
@RunWith(RobolectricTestRunner::class)
class VideoRecordingTest {
    @Test
    fun aSessionsFramesComeOutAsAnMp4OfTheirCountAndSize() = recordsItsFrames()
}

/** Crash-safe mode, in a process of its own as the app starts once in a process. */
@RunWith(RobolectricTestRunner::class)
class CrashSafeVideoTest {
    /** Crash-safe mode (UXConfig's force-quit video recovery): a raw H.264 file, remuxed at the end. */
    @Test
    @Config(shadows = [PlatformMp4Muxer::class])
    fun crashSafeModeRemuxesTheRawStreamToAnMp4OfTheFrames() {
        recordsItsFrames(crashSafe = true)
        assertTrue(FeatureFlags.isEnabled("crash_safe_video"))
    }
}

private fun recordsItsFrames(crashSafe: Boolean = false) {
    AppDriver.start()
    val sdk = SdkDriver.start()
    val captured = ServiceLocator.getInstance().getCaptureTelemetry().framesCaptured
    val before = captured.get()
    sdk.call(JSONObject().put("call", "startWithConfiguration").put("appKey", "localdemokey")
        .put("experimentalForceQuitVideoRecoveryEnabled", crashSafe))
    VideoSteps.watch(4.0)
    sdk.call(JSONObject().put("call", "stopSessionAndUploadData"))
    val frames = captured.get() - before

    val controller = ThreadSafeSingletonHolder.getInstance().controller.get() as ScreenVideoController
    val video = VideoSteps.read(VideoSteps.latestVideo()!!)
    assertTrue(frames >= 2)
    assertEquals(frames, video.frames)
    assertEquals(controller.videoConfig!!.width to controller.videoConfig!!.height, video.width to video.height)
    assertEquals(video.width to video.height, video.decodedWidth to video.decodedHeight)
    // The selector picks the surface encoder here; with no input surface its failure falls back to JCodec.
    assertTrue(controller.encoder is VideoEncoder)
}
