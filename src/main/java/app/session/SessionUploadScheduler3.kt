/*
 * Decides whether a finished session record should be handed to a background upload scheduler, and
 * records the outcome in the store. scheduleSession refreshes the backend id, stamps touchedAt and
 * skips scheduling during a retry cooldown. Only uploadable, ready sessions that are not already
 * scheduled, in progress or completed are marked READY. It then tries the legacy delegate, then
 * the WorkManager wrapper, then on-demand initialization of UploadScheduler. Every path past the
 * backend-id check ends by saving the stored record's manifest.
 */
package app.session

import app.util.ActivityHelper
import com.uxcam.screenaction.log.Verbose

/**
 * Coordinates scheduling of uploads for finished sessions.
 * - Delegates storage to [SessionManager2].
 */
internal class SessionUploadScheduler3(
    val store: SessionManager2,
    private val clock: TimeSource,
) {

  fun scheduleSession(record: SessionRecord2?) {
    if (record == null) return
    store.reconcileBackendId(record)
    val sessionId = record.localSessionId
    val backendId = record.backendSessionId
    // Records without a backend id are left untouched: they get no touchedAt stamp and no manifest
    // save.
    if (backendId.isNullOrEmpty()) return
    val now = clock.getTimeMillis()

    record.touchedAt = now
    if (record.canReclaim && !record.isEnded) {
      val idleTimeout = System.currentTimeMillis() - record.createdAt
      if (idleTimeout > now && now > 0) {
        UploadManifestIO.markPairTimeoutReached(sessionId)
      }
    }
    val currentTimeMillis = System.currentTimeMillis()
    // Check if session is in cooldown
    val retryAfter = record.nextRetryAt
    // A nextRetryAt of 0 means no cooldown. For example, with nextRetryAt 10000 and a current time
    // of 9000, the stored manifest is saved and the method returns without scheduling.
    if (retryAfter != 0L && currentTimeMillis < retryAfter) {
        val savedRecord = store.loadSession(sessionId)
      if (savedRecord != null) UploadManifestIO.saveManifest(savedRecord)
      return
    }
    if (record.isUploadable) {
      // The session must be either ended or not reclaimable, and isReady() must also hold.
      if ((record.isEnded || !record.canReclaim) && record.isReady()) {
        val state = record.status
        if (state != SessionStatus.SCHEDULED &&
            state != SessionStatus.IN_PROGRESS &&
            state != SessionStatus.COMPLETED
        ) {
          // Set before any scheduling attempt, so the record stays READY if no current context
          // exists or no scheduler accepts the job.
          store.updateStatus(sessionId, SessionStatus.READY)
          val context = ActivityHelper.currentContext()
          if (context != null) {
            // Use the legacy delegate if set, otherwise WorkManager
            val scheduleResult = run {
              var legacyDelegate = UploadScheduler.legacyDelegate
              if (legacyDelegate != null) {
                legacyDelegate.scheduleUpload(context, sessionId)
              } else {
                var workManagerWrapper = UploadScheduler.workManagerWrapper
                if (workManagerWrapper != null) {
                  val result = workManagerWrapper.enqueueSessionUpload(sessionId)
                  when (result) {
                    is UnspecifiedTag -> result
                    is FailureResult2 -> {
                      // WorkManager failed, switch to legacy scheduler
                      Verbose.debugW("[SCHEDULER] WorkManager enqueue failed, switching to legacy: ${result.cause?.message ?: "unknown"}")
                      // Disables WorkManager for good and installs a legacy scheduler, so later
                      // calls take the legacy branch first.
                      UploadScheduler.workManagerAvailable = false
                      UploadScheduler.workManagerWrapper = null
                      UploadScheduler.legacyDelegate =
                          SessionUploadScheduler2(context)
                      UploadScheduler.legacyDelegate?.scheduleUpload(context, sessionId)
                          ?: FailureResult2(
                              IllegalStateException(
                                  "WorkManager scheduling failed and no legacy delegate available"
                              )
                          )
                    }
                  }
                } else {
                  // No scheduler available, try to initialize
                  Verbose.debugW("[SCHEDULER] Not initialized, attempting initialization")
                  // After initialization the legacy delegate is preferred; the WorkManager wrapper
                  // is tried only if no delegate was set.
                  UploadScheduler.initialize(context)
                  UploadScheduler.legacyDelegate?.scheduleUpload(context, sessionId)
                      ?: run {
                        val wrapper = UploadScheduler.workManagerWrapper
                        if (wrapper != null) {
                          wrapper.enqueueSessionUpload(sessionId)
                        } else {
                          FailureResult2(
                              IllegalStateException("Upload scheduler not properly initialized")
                          )
                        }
                      }
                }
              }
            }
            // Only UnspecifiedTag counts as success and moves the status to SCHEDULED;
            // FailureResult2 leaves it READY and logs the cause.
            when (scheduleResult) {
              is UnspecifiedTag -> {
                // Successfully scheduled via WorkManager or legacy scheduler
                store.updateStatus(sessionId, SessionStatus.SCHEDULED)
              }
              is FailureResult2 -> {
                // Scheduling failed, mark as ready
                store.updateStatus(sessionId, SessionStatus.READY)
                Verbose.debugW(
                    "[UPLOAD-FLOW] Failed to schedule WorkManager upload for session $sessionId: ${scheduleResult.cause?.message}",
                    Verbose.LogTag.SESSION_UPLOAD
                )
              }
            }
          }
        }
      }
    }
        // Reloads from the store after the status updates above, so the manifest is written from
        // the stored record rather than the passed-in one.
        val latestRecord = store.loadSession(sessionId)
    if (latestRecord != null) UploadManifestIO.saveManifest(latestRecord)
  }

 }
