/*
 * Runs one session's upload directly inside a suspending call: run() logs the attempt, builds a
 * SessionUploader from the app context and hands it the session id.
 */
package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose

/**
 * TIER 2: Coroutine-based fallback
 * Performs the upload directly in a coroutine.
 */
internal class DirectUploadCoroutine(
    private val sessionId: String,
    private val appContext: Context,
) {
    suspend fun run() {
        Verbose.debugD("[TIER-2-DirectCoroutine] Executing direct upload for session $sessionId", Verbose.LogTag.SESSION_UPLOAD)
        val sessionUploader = SessionUploader(appContext)
        sessionUploader.uploadAndReport(sessionId)
    }
}
