/*
 * Runs an endless flush cycle. Each pass creates the shared ServiceLocator if none exists yet,
 * then flushes its service handler's state and waits. The loop stops once the coroutine is
 * cancelled.
 */
package app.session

import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun TrackHolder.flushLoop() {
    while (currentCoroutineContext().isActive) {
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        }
        val serviceLocator = ServiceLocator.instance!!
        val pipeline = serviceLocator.getServiceHandler()
        pipeline.flushState()
        // Pauses for id, read as milliseconds by delay.
        delay(id.toLong())
    }
}
