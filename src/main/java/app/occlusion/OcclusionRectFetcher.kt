/*
 * Runs a caller's block and then asks the cross-platform delegate's listener for occlusion rects,
 * returning both as a pair. A mutex serialises calls, so one block and its rect request finish
 * before the next call starts.
 */
package app.occlusion

import android.graphics.Rect
import com.uxcam.screenshot.screenshotTaker.CrossPlatformDelegate
import com.uxcam.screenshot.screenshotTaker.OcclusionReadyCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class OcclusionRectFetcher(
    private val delegateProvider: () -> CrossPlatformDelegate?,
    private val timeoutMillis: Long = 750,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) {
    private val mutex = Mutex()

    suspend fun <T> fetchOcclusionRects(block: suspend () -> T): Pair<T, List<Rect>> {
        // With no delegate or listener, the block runs outside the mutex and the rect list is
        // empty.
        val delegate = delegateProvider() ?: return block() to emptyList()
        val listener = delegate.listener ?: return block() to emptyList()

        return mutex.withLock {
            val result = block()
            // The request starts only after block returns, on the main dispatcher; if no callback
            // arrives within timeoutMillis, 750 ms by default, the rects become an empty list.
            val rects = withContext(mainDispatcher) {
                withTimeoutOrNull(timeoutMillis) {
                    suspendCancellableCoroutine<List<Rect>> { cont ->
                        try {
                            listener.requestOcclusionRects(object : OcclusionReadyCallback {
                                override fun onRectsReady(rects: List<Rect>) {
                                    // The isActive check stops a callback that comes after the
                                    // timeout, or a second callback, from resuming again.
                                    if (cont.isActive) cont.resume(rects)
                                }
                            })
                        } catch (_: Throwable) {
                            // A throwing listener yields an empty list.
                            if (cont.isActive) cont.resume(emptyList())
                        }
                    }
                } ?: emptyList()
            }
            result to rects
        }
    }
}
