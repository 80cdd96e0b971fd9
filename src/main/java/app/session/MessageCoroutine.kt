package app.session

import android.os.Message
import com.uxcam.screenaction.log.Verbose
import com.uxcam.service.UploadService

/**
 * One start request of UploadService (the message carries the start id in arg1 and the intent's
 * extras): it uploads the session the extras name ("session_id") and reports the outcome to
 * UploadManager (SessionUploadCoroutine); without a session it asks UploadManager for an upload
 * pass. The service's start is then released.
 */
internal class MessageCoroutine(private val service: UploadService, private val message: Message) {
    suspend fun run() {
        val sessionId = message.data?.getString("session_id")
        try {
            if (!sessionId.isNullOrBlank()) {
                SessionUploadCoroutine(service, sessionId).invoke()
            } else {
                UploadManager.getInstance().triggerUploadPass()
            }
        } catch (e: Exception) {
            Verbose.debugE("[SERVICE] Upload failed for ${sessionId ?: "pending sessions"}: ${e.message}", Verbose.LogTag.SESSION_UPLOAD)
        } finally {
            service.stopSelf(message.arg1)
        }
    }
}
