package com.lanlenia.maestro.pizzamaestro

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import app.session.FeatureFlags
import app.session.ScreenVideoController
import app.session.ServiceLocator
import app.session.ThreadSafeSingletonHolder
import app.session.VideoEncoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.jcodec.codecs.h264.H264Utils
import org.jcodec.common.FileChannelWrapper
import org.jcodec.common.NIOUtils
import org.jcodec.containers.mp4.Brand
import org.jcodec.containers.mp4.MP4Packet
import org.jcodec.containers.mp4.TrackType
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack
import org.jcodec.containers.mp4.muxer.MP4Muxer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.nio.ByteBuffer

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
        FeatureFlags.flags["crash_safe_video"] = true
        try {
            recordsItsFrames()
        } finally {
            FeatureFlags.flags.remove("crash_safe_video")
        }
    }
}

private fun recordsItsFrames() {
    AppDriver.start()
    val sdk = SdkDriver.start()
    val captured = ServiceLocator.getInstance().getCancelService().framesCaptured
    val before = captured.get()
    sdk.call(JSONObject().put("call", "startWithConfiguration").put("appKey", "localdemokey"))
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

/**
 * The device's MP4 muxer (Robolectric's MediaMuxer writes only the raw samples), on JCodec's muxer:
 * one H.264 track with the format's csd-0/csd-1, each sample lasting until the next one.
 */
@Implements(MediaMuxer::class)
class PlatformMp4Muxer {
    private lateinit var channel: FileChannelWrapper
    private lateinit var muxer: MP4Muxer
    private lateinit var track: FramesMP4MuxerTrack
    private lateinit var format: MediaFormat
    private var pending: MP4Packet? = null
    private var frames = 0L

    @Implementation
    fun __constructor__(path: String, format: Int) {
        channel = NIOUtils.writableFileChannel(File(path))
        muxer = MP4Muxer(channel, Brand.MP4)
    }

    @Implementation
    fun addTrack(format: MediaFormat): Int {
        this.format = format
        track = muxer.addTrack(TrackType.VIDEO, 1_000_000)
        return 0
    }

    @Implementation
    fun start() {}

    @Implementation
    fun writeSampleData(trackIndex: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        val copy = ByteBuffer.allocate(data.remaining()).put(data.duplicate()).flip() as ByteBuffer
        flush(info.presentationTimeUs)
        pending = MP4Packet(copy, info.presentationTimeUs, 1_000_000, 0, 0, info.flags and 1 != 0, null, info.presentationTimeUs, 0)
    }

    private fun flush(nextPts: Long) {
        val sample = pending ?: return
        track.addFrame(MP4Packet(sample.data, sample.pts, 1_000_000, nextPts - sample.pts, frames++, sample.isKeyFrame, null, sample.pts, 0))
    }

    @Implementation
    fun stop() {
        flush(pending!!.pts + 1_000_000 / format.getInteger(MediaFormat.KEY_FRAME_RATE))
        track.addSampleEntry(H264Utils.createMOVSampleEntry(listOf(format.getByteBuffer("csd-0")), listOf(format.getByteBuffer("csd-1")), 4))
        muxer.writeHeader()
        channel.close()
    }

    @Implementation
    fun release() {}
}
