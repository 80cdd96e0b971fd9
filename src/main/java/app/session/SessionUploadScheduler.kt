/*
 * Schedules one-off WorkManager jobs that run SessionUploadWorker for a session id. The standard
 * and delayed paths share buildUploadRequest, which adds network and battery constraints,
 * exponential backoff and a tag. The expedited path builds a bare request instead. All three paths
 * enqueue under the unique name session_upload_<id> with REPLACE, so scheduling again for the same
 * session replaces the earlier request. Each catches any Throwable and returns a failure result
 * instead of throwing.
 */
package app.session

import android.content.Context
import android.os.Build
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import com.uxcam.upload.worker.SessionUploadWorker
import app.orientation.ErrorFormatter
import java.util.concurrent.TimeUnit

internal class SessionUploadScheduler(context: Context) {
    /**
     * Obtained once from the given context and shared by all three enqueue methods.
     */
    private val workManager = WorkManager.getInstance(context)

    /**
     * Enqueues (or replaces) an upload for [sessionId].
     * Returns [OperationSuccess] on success, [OperationFailure] on failure.
     */
    fun enqueueSessionUpload(sessionId: String): ScheduleResult {
        return try {
            // A delay of 0 means buildUploadRequest sets no initial delay.
            val request = buildUploadRequest(0L, sessionId)
            workManager.enqueueUniqueWork(
                "session_upload_$sessionId",
                ExistingWorkPolicy.REPLACE,
                request
            )
            // The result reports success as soon as the request is handed to WorkManager; the
            // returned Operation is not awaited, so a failure that happens later is not seen here.
            UnspecifiedTag.INSTANCE
        } catch (t: Throwable) {
            // Throwables that are not Exceptions, such as Errors, are wrapped so that
            // FailureResult2 always receives an Exception.
            val exception = if (t is Exception) t else Exception(t)
            Verbose.debugE("[WRAPPER] Failed to enqueue upload for session $sessionId: ${ErrorFormatter.format(exception)}")
            FailureResult2(exception)
        }
    }

    /**
     * Enqueues (or replaces) an upload for [sessionId] without network constraints or backoff.
     * On API 31+ the request is marked expedited with
     * OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST; below API 31 it is a regular request.
     * Returns [OperationSuccess] on success, [OperationFailure] on failure.
     */
    fun enqueueExpeditedUpload(delayMs: Long, sessionId: String): ScheduleResult {
        return try {
            val builder = OneTimeWorkRequest.Builder(SessionUploadWorker::class.java)
                .setInputData(buildWorkData(sessionId))

            // VERSION_CODES.S is API 31; with this quota policy, once the expedited quota is used
            // up, the work runs as regular work instead of being rejected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }

            // Only positive delays are applied; 0 or a negative value lets the work run without an
            // initial delay.
            if (delayMs > 0L) {
                builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            }

            val request = builder.build()

            workManager.enqueueUniqueWork(
                "session_upload_$sessionId",
                ExistingWorkPolicy.REPLACE,
                request
            )
            UnspecifiedTag.INSTANCE
        } catch (t: Throwable) {
            val exception = if (t is Exception) t else Exception(t)
            Verbose.debugE("[WRAPPER] Failed to enqueue expedited upload for session $sessionId: ${ErrorFormatter.format(exception)}")
            FailureResult2(exception)
        }
    }

    /**
     * Enqueues or replaces an upload for [sessionId] with a custom delay.
     * Returns [OperationSuccess] on success, [OperationFailure] on failure.
     */
    fun enqueueDelayedUpload(delayMs: Long, sessionId: String): ScheduleResult {
        return try {
            val request = buildUploadRequest(delayMs, sessionId)
            workManager.enqueueUniqueWork(
                "session_upload_$sessionId",
                ExistingWorkPolicy.REPLACE,
                request
            )
            UnspecifiedTag.INSTANCE
        } catch (t: Throwable) {
            val exception = if (t is Exception) t else Exception(t)
            Verbose.debugE("[WRAPPER] Failed to enqueue delayed upload for session $sessionId: ${ErrorFormatter.format(exception)}")
            FailureResult2(exception)
        }
    }

    private fun buildUploadRequest(delayMs: Long, sessionId: String): OneTimeWorkRequest {
        // Retries back off exponentially starting at 10000 ms, and the session_upload tag marks
        // every request built here, while expedited requests carry no tag.
        val builder = OneTimeWorkRequest.Builder(SessionUploadWorker::class.java)
            .setConstraints(buildNetworkConstraints())
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10000L,
                TimeUnit.MILLISECONDS
            )
            .setInputData(buildWorkData(sessionId))
            .addTag("session_upload")

        if (delayMs > 0L) {
            builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
        }

        return builder.build()
    }

    private fun buildNetworkConstraints(): Constraints {
        // Respect SDK network policy.
        val networkType = when {
            // Branches are checked in order: networkMode 1 with requireConnection true still
            // yields CONNECTED, and only networkMode 1 with both flags false yields UNMETERED.
            DataModelConfig.requireConnection -> NetworkType.CONNECTED
            DataModelConfig.forceConnection -> NetworkType.CONNECTED
            DataModelConfig.networkMode == 1 -> NetworkType.UNMETERED
            else -> NetworkType.CONNECTED
        }
        // The work also waits until the battery is not low, so an upload can be held back even
        // when the network is available.
        return Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .setRequiresBatteryNotLow(true)
            .build()
    }

    private fun buildWorkData(sessionId: String): Data {
        // Packs the id into the request's input data under the key session_id.
        return Data.Builder()
            .put("session_id", sessionId)
            .build()
    }
}
