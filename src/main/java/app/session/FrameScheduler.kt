package app.session

import android.os.SystemClock
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers

/**
 * Pulls frames from a frame source at a fixed rate and hands them to the encoder.
 *
 * While a pending request is set, generated frames are encoded instead of captured
 * ones until its frame budget is used up. While [stopped] is set, an empty frame is
 * encoded instead of asking the frame source.
 *
 * @param frameSource The source of captured frames
 * @param encoder The encoder to write frames to
 * @param frameRate Target frame rate (affects min interval calculations)
 */

class FrameScheduler(
   private val frameSource: RecordingController2,
   private val encoder: ScreenRecorder,
   private val frameRate: Int
)
{
    init {
        require(frameSource != null) { "FrameSource cannot be null" }
        require(encoder != null) { "VideoEncoder cannot be null" }
        // frameRate is a divisor for the interval fields below, so it must be positive.
        require(frameRate > 0) { "Frame rate must be positive" }
    }

    /** Job of the running scheduler loop */
    var sourceFlow: Job? = null
    internal val started = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)
    /**
     * With SupervisorJob, a failed child does not cancel the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Integer division truncates, so 30 fps gives 33 ms per cycle. Rates above 1000 would give 0
     * and are clamped to 1 ms.
     */
    internal val frameIntervalMs: Long = max(1000L / frameRate.toLong(), 1L)
    /**
     * Same interval in nanoseconds, e.g. 30 fps gives 33_333_333 ns.
     */
    private val frameIntervalNs: Long = max(1_000_000_000L / frameRate.toLong(), 1L)
    internal val pendingRequest = AtomicReference<FrameState?>(null)

    /**
     * Starts the frame scheduler loop, which runs one captureAndEncodeFrame2() cycle
     * and then waits frameIntervalMs, until the loop is cancelled.
     */

    fun start() {
        val scheduler = Dispatchers.Default
        runBlocking(scheduler) {
            // Only the first call launches the loop. Later calls return without starting a second
            // one.
            if (!started.compareAndSet(false, true)) return@runBlocking
            sourceFlow = scope.launch {
                while (isActive) {
                    captureAndEncodeFrame2()
                    delay(frameIntervalMs)
                }
            }
        }
    }

    /**
     * One scheduling cycle: encodes the next frame of the pending request if there is one,
     * otherwise an empty frame when stopped, otherwise a frame from the frame source.
     */

    internal suspend fun captureAndEncodeFrame2() {
        try {
            val pendingReq = pendingRequest.get()
            if (pendingReq != null) {
                val frame = deque(pendingReq)
                if (frame != null) {
                    encoder.encodeFrame(frame)
                    pendingReq.timer?.onTimestamp(frame.monotonicCaptureNs)
                    // count this frame as encoded; if the request is complete,
                    // clear the pendingRequest
                    var b = pendingReq.framesRemaining.decrementAndGet() <= 0
                    if (b) {
                        // Clears the request only if it is still the one read at the start of this
                        // cycle, so a request set meanwhile is kept.
                        pendingRequest.compareAndSet(pendingReq, null)
                    }
                    // Only one frame is encoded per cycle, so a pending request replaces the
                    // captured frame for that tick.
                    return
                }
                // An exhausted request is dropped, and this same cycle falls through to a normal
                // frame.
                pendingRequest.compareAndSet(pendingReq, null)
            }
            val frame: FramePacket? = if (stopped.get()) {
                BlackFrameFactory.create(null, null, 127)
            } else {
                frameSource.getState()
            }
            if (frame != null) {
                encoder.encodeFrame(frame)
            }
        } catch (e: Exception) {
            // Catch any exceptions from the capture/encode cycle. This prevents one
            // error (e.g., codec failure) from crashing the entire frame scheduling coroutine.
            Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Error in frame capture/encode cycle: ")))
            val report = AnalyticsEventBuilder()
                .event("FrameScheduler::captureAndEncodeFrame()")
            report.add("reason", e.message)
            report.send(2)
        }
    }

    private fun deque(
        pendingRequest: FrameState?
    ): FramePacket? {
        if (pendingRequest==null){ return null }
        val frame: FramePacket? = if (pendingRequest.framesRemaining.get() <= 0)
            null else {
            // Returns the current timestamp and advances it by baseTimestampNs. With next = 0 and
            // base = 33_333_333, generated frames get 0, 33_333_333, 66_666_666 and so on.
            val genSrc = pendingRequest.nextTimestampNs.getAndAdd(pendingRequest.baseTimestampNs)
            val genBuff: Long? = pendingRequest.sink?.map(genSrc)
            BlackFrameFactory.create(genSrc, genBuff, 47)
        }

        frame?.run { return frame} ?: return null
    }


    /**
     * Fills a gap of [durationMs] (a short break in the background) with black frames, one per
     * frame interval, timestamped across the gap that ends now. They replace the captured frames
     * of the next cycles until the count is used up.
     */
    fun onFrameAvailable(durationMs: Long, timer: TimeListener?, sink: TimeMapper?) {
        val frames = durationMs / frameIntervalMs
        if (frames <= 0L) return
        val startNs = SystemClock.elapsedRealtimeNanos() - durationMs * 1_000_000L
        pendingRequest.set(
            FrameState(AtomicInteger(frames.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()), AtomicLong(startNs), frameIntervalNs, timer, sink)
        )
    }

    /**
     * Stops asking the frame source for frames and waits until the loop has been cancelled, so no
     * frame reaches the encoder once this returns.
     */
    fun stop() {
        stopped.set(true)
        val job = sourceFlow ?: return
        runBlocking { scheduleFrame(job) }
    }

    suspend fun scheduleFrame(returned: Job)
    {try {


        // Suspends until the job has finished cancelling.
        returned.cancelAndJoin()

    }
    catch (e: Exception) {
        // Failures while cancelling the job are ignored
    }
    }
}
