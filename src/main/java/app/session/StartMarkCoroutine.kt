/*
 * Runs the activity phase for the stored activity on the main dispatcher. If that throws, the
 * error is not rethrown and a failure task runs instead.
 */
package app.session

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartMarkCoroutine(
    private val recorder: SessionManager3,
    private val settings: SessionContext,
    private val activity: Activity
) {
    suspend fun invoke() {
        try {
            withContext(Dispatchers.Main) {
                ActivityPhaseCoroutine(recorder, settings, activity).execute()
            }
        } catch (e: Exception) {
            (recorder.state as SessionManager1).let {
                // Launched on the async scope and not awaited, so invoke returns before the
                // failure handling finishes.
                it.asyncScope.launch { LifecycleTask(SessionFailureTask(it)::run, "mark start failed").run() }
            }
        }
    }
}
