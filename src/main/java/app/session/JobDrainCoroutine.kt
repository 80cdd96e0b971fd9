package app.session

/**
 * Clears the pending job and hands it back to the scheduler
 */
internal class JobDrainCoroutine(private val drainer: FrameScheduler) {
    suspend fun drain() {
        // The job is taken and cleared and started is reset before rescheduling, so scheduleFrame
        // sees an idle scheduler.
        val sourceFlow = drainer.sourceFlow
        drainer.sourceFlow = null
        drainer.started.set(false)
        sourceFlow?.let {
            drainer.scheduleFrame(sourceFlow)
        }
    }
}
