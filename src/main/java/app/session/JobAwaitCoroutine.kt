package app.session

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Waits for the job, then cancels the writer's scope
 */
internal class JobAwaitCoroutine(private val job: Job, private val scope: DebugLogWriter) {
    suspend fun await() {
        try {
            // The scope is cancelled in finally, so it ends even when join throws, for example if
            // this coroutine is cancelled.
            job.join()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cancel the scope once the job has finished
            scope.scope.cancel()
        }

    }
}
