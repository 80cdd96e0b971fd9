/*
 * Stops the coordinator's session with reason CANCELLED, then reports the stop as completed.
 */
package app.session

internal class CancelCoroutine(private val coordinator: SessionManager3) {
    suspend fun cancel() {
        val lifecycleManager = coordinator.lifecycleManager
        lifecycleManager.stopSession2(StopReason.CANCELLED)
        lifecycleManager.stopCompleted2()
    }
}
