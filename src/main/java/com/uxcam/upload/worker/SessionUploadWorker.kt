package com.uxcam.upload.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.session.SessionUploader
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.runBlocking

/**
 * The WorkManager job that uploads one session (input "session_id"), as SessionUploadScheduler
 * enqueues it. The upload reports its outcome to UploadManager, which schedules any retry itself;
 * only an upload that throws is handed back to WorkManager's backoff.
 */
class SessionUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val sessionId = inputData.getString("session_id")
        if (sessionId.isNullOrBlank()) {
            Verbose.debugW("[WORKER] No session id in the work input", Verbose.LogTag.SESSION_UPLOAD)
            return Result.failure()
        }
        return try {
            Verbose.debugD("[WORKER] Uploading session $sessionId", Verbose.LogTag.SESSION_UPLOAD)
            runBlocking { SessionUploader(applicationContext).uploadAndReport(sessionId) }
            Result.success()
        } catch (e: Exception) {
            Verbose.debugE("[WORKER] Upload of session $sessionId failed: ${e.message}", Verbose.LogTag.SESSION_UPLOAD)
            Result.retry()
        }
    }
}
