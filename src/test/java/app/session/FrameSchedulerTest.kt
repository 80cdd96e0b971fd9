package app.session

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The frame scheduler's cadence around a gap (a short break in the background). */
@RunWith(RobolectricTestRunner::class)
class FrameSchedulerTest {

    @Test
    fun aGapIsFilledWithOneBlackFramePerIntervalAcrossItBeforeLiveFramesResume() {
        val live = BlackFrameFactory.create(null, null, 127)
        val encoded = LinkedBlockingQueue<FramePacket>()
        val source = object : RecordingController2 {
            override fun getState() = live
            override fun setState(videoFrame: FramePacket) {}
            override fun reset() {}
            override suspend fun handleMessage(): Any? = null
        }
        val encoder = object : ScreenRecorder {
            override fun encodeFrame(listener: FramePacket) {
                encoded.add(listener)
            }
            override fun stop() {}
            override fun resume() {}
            override fun setCallback(callback: EncoderCallback?) {}
            override fun release() {}
            override fun start() {}
        }
        // 50 fps: one frame each 20 ms, so a 65 ms gap takes three black frames.
        val scheduler = FrameScheduler(source, encoder, 50)
        scheduler.onFrameAvailable(65, null, null)
        val gapStart = SystemClock.elapsedRealtimeNanos() - 65_000_000
        scheduler.start()
        val frames = List(4) { encoded.poll(5, TimeUnit.SECONDS)!! }
        scheduler.stop()

        assertEquals(listOf(false, false, false, true), frames.map { it === live })
        assertEquals(listOf(null, null, null), frames.take(3).map { it.bitmap })
        assertEquals(listOf(0L, 20L, 40L), frames.take(3).map { (it.monotonicCaptureNs - gapStart) / 1_000_000 })
    }
}
