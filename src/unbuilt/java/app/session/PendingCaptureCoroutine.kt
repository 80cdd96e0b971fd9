package app.session

/**
 * Calling the instance suspends until the tracker has handled the event.
 */
class PendingCaptureCoroutine(private val tracker: LifecycleManager, private val config: LifecycleEvent) {
    suspend operator fun invoke() = tracker.handleEvent(config)
}
