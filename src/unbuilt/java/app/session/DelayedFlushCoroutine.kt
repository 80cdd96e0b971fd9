/*
 * After a five-minute delay, stops all work on the owner, then, under the owner's lock, clears
 * stateFlow and flushes any remaining pending sessions.
 */
package app.session

import kotlinx.coroutines.delay

private class DelayedFlushCoroutine(private val owner: PendingSessionManager) {
    suspend fun run() {
        delay(300_000L)  // 5 minutes = 300,000 ms
        owner.stopAll()
        synchronized(owner) {
            owner.stateFlow = null
            if (owner.pendingSessions.isNotEmpty()) {
                owner.flush()
            }
        }
    }
}
