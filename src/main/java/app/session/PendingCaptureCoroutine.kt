/*
 * Invoking it hands the stored event to the manager's handleEvent.
 */
package app.session

class PendingCaptureCoroutine(private val tracker: LifecycleManager, private val config: SessionEvent) {
    suspend operator fun invoke() = tracker.handleEvent(config)
}
