package com.lanlenia.maestro.pizzamaestro

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Looper
import app.util.StorageUtils
import org.jcodec.codecs.h264.H264Decoder
import org.jcodec.codecs.h264.H264Utils
import org.jcodec.common.FileChannelWrapper
import org.jcodec.common.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.containers.mp4.Brand
import org.jcodec.containers.mp4.MP4Packet
import org.jcodec.containers.mp4.MP4Util
import org.jcodec.containers.mp4.TrackType
import org.jcodec.containers.mp4.boxes.VideoSampleEntry
import org.jcodec.containers.mp4.demuxer.MP4Demuxer
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack
import org.jcodec.containers.mp4.muxer.MP4Muxer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * AppHost's video steps:
 * {"do":"watch","seconds":4}: the user looks at the app for that long: real time passes with the
 * main looper running and the device's clock keeping pace, so the running session records its frames;
 * {"do":"video"}: the last session's video file, read back with JCodec's MP4 demuxer: its size, its
 * top-level boxes, its frame count and size, and its first frame decoded. It is read where it is:
 * in the session's folder, or, once uploaded (the folder is deleted then), as the backend stand-in
 * stored it.
 */
object VideoSteps {

    fun handles(action: String) = action == "watch" || action == "video"

    fun run(app: AppDriver, step: JSONObject): List<String> {
        if (step.getString("do") == "watch") {
            watch(step.getDouble("seconds"))
            return app.settle()
        }
        val file = latestVideo() ?: return listOf("no video file")
        val video = read(file)
        return listOf(
            "${file.path} (${file.length()} bytes)",
            "top-level boxes: " + video.boxes.joinToString(" "),
            "video track ${video.fourcc}: ${video.frames} frames, ${video.width}x${video.height}, ${"%.2f".format(video.seconds)} s",
            "frame 1 decoded: ${video.decodedWidth}x${video.decodedHeight}, luma ${video.lumaMin}..${video.lumaMax}, mean ${video.lumaMean}"
        )
    }

    fun watch(seconds: Double) {
        val main = shadowOf(Looper.getMainLooper())
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        var last = System.nanoTime()
        while (System.nanoTime() < end) {
            Thread.sleep(10)
            val now = System.nanoTime()
            main.idleFor(Duration.ofNanos(now - last))
            last = now
        }
    }

    /**
     * The newest video the backend stand-in stored, waiting up to ten seconds for its upload; else
     * the newest one in the session folders (an upload refused or not yet made).
     */
    fun latestVideo(): File? {
        val backend = SdkDriver.current?.backend
        val deadline = System.currentTimeMillis() + 10_000
        while (backend != null && System.currentTimeMillis() < deadline) {
            val uploaded = backend.stored().filter { it.file.startsWith("video.") }.map { backend.file(it.sessionId, it.file).toFile() }
            uploaded.maxByOrNull { it.lastModified() }?.let { return it }
            watch(0.1)
        }
        return File(StorageUtils.rootPath(false)).walk().filter { it.isFile && it.name.startsWith("video.") }.maxByOrNull { it.lastModified() }
    }

    class Mp4(
        val boxes: List<String>, val fourcc: String, val frames: Int, val width: Int, val height: Int, val seconds: Double,
        val decodedWidth: Int, val decodedHeight: Int, val lumaMin: Int, val lumaMax: Int, val lumaMean: Int
    )

    /** An MP4 file as JCodec reads it: top-level boxes, the video track, and its first frame decoded. */
    fun read(file: File): Mp4 {
        val channel = NIOUtils.readableFileChannel(file)
        try {
            val boxes = MP4Util.getRootAtoms(channel).map { "${it.header.fourcc}(${it.header.size})" }
            channel.position(0)
            // The track's own counts: JCodec 0.1.9's getMeta() needs a sync-sample table, which a file of key frames only has not.
            val track = MP4Demuxer(channel).videoTrack
            val entry = track.sampleEntries[0] as VideoSampleEntry
            val avcC = H264Utils.parseAVCC(entry)
            val decoder = H264Decoder()
            decoder.addSps(avcC.spsList)
            decoder.addPps(avcC.ppsList)
            val buffer = Picture.create((entry.width + 15) and 15.inv(), (entry.height + 15) and 15.inv(), ColorSpace.YUV420)
            val frame = decoder.decodeFrame(H264Utils.splitMOVPacket(track.nextFrame().data, avcC), buffer.data)
            val luma = frame.getPlaneData(0).copyOf(frame.getPlaneWidth(0) * frame.croppedHeight)
            return Mp4(
                boxes, entry.fourcc, track.frameCount.toInt(), entry.width, entry.height, track.duration.run { num.toDouble() / den },
                frame.croppedWidth, frame.croppedHeight, luma.min(), luma.max(), luma.average().toInt()
            )
        } finally {
            channel.close()
        }
    }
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
