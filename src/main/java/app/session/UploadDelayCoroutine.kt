/*
 * Suspends the caller for 700 milliseconds and does nothing else.
 */
package app.session

import com.uxcam.service.UploadService
import kotlinx.coroutines.delay

internal class UploadDelayCoroutine(private val service: UploadService) {
    suspend fun run() {
        delay(700L)
    }
}
