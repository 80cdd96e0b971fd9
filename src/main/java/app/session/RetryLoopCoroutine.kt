/*
 * Drives repeated frame capture for a FrameScheduler while its started flag is set. It captures
 * once, then loops: it waits frameIntervalMs, or only yields when a request is pending. It then
 * checks started again before each further capture.
 */
package app.session

import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

internal class RetryLoopCoroutine(private val owner: app.session.FrameScheduler) {
    suspend fun execute() {
        if (!owner.started.get()) return
        owner.captureAndEncodeFrame2()
        while (true) {
            val delayMs = if (owner.pendingRequest.get() != null) 0L else owner.frameIntervalMs
            if (delayMs > 0L) {
                delay(delayMs)
            } else {
                yield()
            }
            if (!owner.started.get()) break
            owner.captureAndEncodeFrame2()
        }
    }
}
