/*
 * Produces the next frame packet while holding the pipeline's shared mutex: it captures a frame on
 * the IO dispatcher and passes it to the transformation pipeline, or counts and logs a missed
 * capture.
 */
package app.session

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class FrameCadenceRecorder(private val owner: EncodingPipeline) {

    suspend fun encodeNextFrame(): FramePacket? {
        owner.mutex.withLock {
            val systemUsageSnapshot = withContext(Dispatchers.IO) {
                owner.bitmapProducer.captureFrame()
            } ?: run {
                val log9 = owner.telemetry
                // When the capture is null, the telemetry totalBytes counter is bumped and null is
                // returned from inside the lock, so no transform runs for this call.
                log9.totalBytes.incrementAndGet()
                Log.d("EncodingTelemetry", "recordCadenceNoFrame: totalNoFrame=" + log9.totalBytes.get())
                return null
            }
            return owner.transformationPipeline.transformFrame(systemUsageSnapshot)
        }
    }
}
