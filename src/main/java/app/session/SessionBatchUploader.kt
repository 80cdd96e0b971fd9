/*
 * Gets pending offline session records uploaded. Records that already carry a backend ID go to the
 * upload scheduler at once, and the rest are re-verified off-thread to obtain IDs before they are
 * scheduled. processPendingBatch runs on the caller's thread. submitVerification then moves
 * re-verification onto ioExecutor, and applyVerificationResults runs on callbackExecutor. The
 * uploadInProgress flag is shared across these threads. It is held from the start of
 * processPendingBatch until the synchronous path ends or the async path finishes or fails. The
 * companion builds re-verification dependencies and queues cancellations.
 */
package app.session

import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import app.screenaction.module.ScreenActionModule
import app.util.ActivityHelper
import app.util.StorageUtils
import app.core.AppContext
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class SessionBatchUploader(
    private val sessionRepository: SessionManager2,
    private val sessionSource: UploadSessionRecovery,
    private val sessionUploader: SessionUploadScheduler3,
    private val verificationHelper: SessionCleaner,
    private val ioExecutor: ExecutorService,
    private val callbackExecutor: ScheduledExecutorService
) {

    companion object {
        /**
         * Reverses the natural order of createdAt so that sorting puts the newest record first.
         * For creation times 5 and 9, comparing (5, 9) returns a positive value, which places 9
         * ahead.
         */
        private fun compareByRecency(s1: SessionRecord2, s2: SessionRecord2): Int {
            return s2.createdAt.compareTo(s1.createdAt)
        }

        /**
         * Runs batchReverify on the IO dispatcher. The returned map is keyed by local session ID
         * with backend IDs as values, which is how updateSessionBackendIds reads it.
         */
        private suspend fun verifyBatchSessions(
            reverifier: SessionReverifier,
            appKey: String,
            sessions: List<SessionRecord2>
        ): Map<String, String> = withContext(Dispatchers.IO) {
            reverifier.batchReverify(sessions, appKey)
        }

        @JvmStatic
        fun cancelOfflineSession(offlineSession: SessionRecord2) {
            val backendId = offlineSession.backendSessionId
            if (!offlineSession.hasBackendId()) {
                return
            }

            try {
                if (ServiceLocator.INSTANCE.sessionCancelClient() != null) {
                    val cancellationManager = ServiceLocator.INSTANCE.sessionCancellationManager()
                    cancellationManager.enqueueCancel(backendId, BackgroundReason.UNKNOWN)
                }
            } catch (e: Exception) {
                Verbose.debugW("$e[OFFLINE-PURGE] Failed to enqueue cancellation for session ${offlineSession.localSessionId}", Verbose.LogTag.SESSION_UPLOAD)
            }
        }

        // Lazily creates the shared service locator
        private val ServiceLocator.Companion.INSTANCE: ServiceLocator
            get() {
                // The first access builds the locator from the app context and the screen-action
                // module and stores it in ServiceLocator.instance. Later accesses reuse that
                // stored object.
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
                }
                return ServiceLocator.instance!!
            }

        @JvmStatic
        fun reverifyBatch(sessions: List<SessionRecord2>): Map<String, String> {
            try {
                val context = ActivityHelper.currentContext() ?: run {
                    Verbose.debugW("[BATCH-UPLOAD] Cannot re-verify: no application context", Verbose.LogTag.SESSION_UPLOAD)
                    return emptyMap()
                }

                val appKeys = AppKeyStorage.read()
                // Only the last key read from storage is used, and earlier entries are ignored.
                val appKey = appKeys.lastOrNull()

                if (appKey.isNullOrEmpty()) {
                    Verbose.debugW("[BATCH-UPLOAD] Cannot re-verify: no app key", Verbose.LogTag.SESSION_UPLOAD)
                    return emptyMap()
                }

                // Build the dependencies needed for re-verification
                val environmentProvider = BuildTypeResolver()

                val configProvider = ServiceLocator.INSTANCE.getConfigRepository()

                val isEncryptionEnabled = DataModelConfig.isEncryptionEnabled
                val baseDir = StorageUtils.rootPath(true)
                // The dependency graph is rebuilt on every call. Within this method only the
                // service locator is reused between batches.
                val sessionDataProvider = SessionDataProvider(
                    context,
                    configProvider,
                    environmentProvider,
                    baseDir,
                    null
                )

                val occlusionAdjuster = OcclusionConfig()
                val payloadStager = SdkPayloadBuilder(
                    context,
                    environmentProvider,
                    configProvider
                )

                val adIdProvider = VerificationCache(context)
                val occlusionConfig = SettingsRepository(
                    context,
                    configProvider,
                    environmentProvider,
                    occlusionAdjuster,
                    payloadStager,
                    adIdProvider,
                    sessionDataProvider
                )

                // Create the re-verifier
                val sessionReverifier = SessionReverifier(
                    context,
                    occlusionConfig,
                    sessionDataProvider
                )

                // Synchronously perform batch re-verification
                val results = runBlocking {
                    // runBlocking parks the calling thread until the IO-dispatched call returns.
                    // submitVerification calls this from ioExecutor, so the thread that called
                    // processPendingBatch is not held.
                    verifyBatchSessions(sessionReverifier, appKey, sessions)
                }

                return results

            } catch (e: Exception) {
                Verbose.debugE("$e[BATCH-UPLOAD] Batch re-verification failed", Verbose.LogTag.SESSION_UPLOAD)
                return emptyMap()
            }
        }
    }

    // Thread safety: ensure only one upload batch at a time
    private val uploadInProgress = AtomicBoolean(false)

/**
 * Process all pending offline sessions: upload those with a backend ID and re-verify the rest
 */
    fun processPendingBatch() {
        // Thread safety: ensure only one upload at a time
        if (!uploadInProgress.compareAndSet(false, true)) {
            // compareAndSet lets exactly one caller flip false to true. An overlapping call,
            // including one made while an earlier batch is still re-verifying, returns here
            // without doing any work.
            Verbose.debugW("[BATCH-UPLOAD] Batch upload already in progress, skipping duplicate request", Verbose.LogTag.SESSION_UPLOAD)
            return
        }

        // Records whether ownership of uploadInProgress has passed to the async path. It stays
        // false if submitVerification throws, so the finally block still releases the flag.
        var handedOffToAsync = false
        try {
            Verbose.debugI("[BATCH-UPLOAD] Starting batch processing", Verbose.LogTag.SESSION_UPLOAD)

            // Step 1: Load all pending offline sessions
            val offlineSessions = sessionSource.loadPendingSessions()
            Verbose.debugI("[BATCH-UPLOAD] Loaded ${offlineSessions.size} pending sessions", Verbose.LogTag.SESSION_UPLOAD)

            // Step 2: Sort by recency (most recent first)
            Collections.sort(offlineSessions, Companion::compareByRecency)
            Verbose.debugD("[BATCH-UPLOAD] Sorted sessions by recency (most recent first)", Verbose.LogTag.SESSION_UPLOAD)

            // Step 3: Separate sessions with and without backend ID
            val sessionsWithBackendId = ArrayList<SessionRecord2>()
            val sessionsWithoutBackendId = ArrayList<SessionRecord2>()

            // Each record lands in exactly one list, and both lists keep the newest-first order
            // from the sort.
            for (offlineSession in offlineSessions) {
                if (offlineSession.hasBackendId()) {
                    sessionsWithBackendId.add(offlineSession)
                } else if (!offlineSession.hasBackendId()) {
                    sessionsWithoutBackendId.add(offlineSession)
                }
            }

            Verbose.debugI("[BATCH-UPLOAD] Ready: ${sessionsWithBackendId.size}, Need verification: ${sessionsWithoutBackendId.size}", Verbose.LogTag.SESSION_UPLOAD)

            // Step 4: Upload sessions with backend ID immediately
            Verbose.debugI("[BATCH-UPLOAD] Uploading ${sessionsWithBackendId.size} ready sessions", Verbose.LogTag.SESSION_UPLOAD)
            // Ready records are scheduled inline before re-verification starts, so they are queued
            // even if re-verification later fails.
            for (session in sessionsWithBackendId) {
                sessionUploader.scheduleSession(session)
            }

            // Step 5: Re-verify sessions without backend ID (if any)
            if (sessionsWithoutBackendId.isNotEmpty()) {
                // Set once the hand-off is accepted so the finally block keeps the lock held. From
                // here the async path releases it, either in applyVerificationResults or in the
                // failure branch of submitVerification.
                submitVerification(sessionsWithoutBackendId)
                handedOffToAsync = true
            } else {
                Verbose.debugI("[BATCH-UPLOAD] Batch processing complete", Verbose.LogTag.SESSION_UPLOAD)
            }
        } catch (e: Exception) {
            // Failures while loading, sorting or scheduling are only logged. The finally block
            // then clears the flag so that a later call can retry.
            Verbose.debugE("$e[BATCH-UPLOAD] Error during batch processing", Verbose.LogTag.SESSION_UPLOAD)
        } finally {
            // Only release the lock here when no async re-verification was scheduled.
            // When handedOffToAsync == true, applyVerificationResults owns the lock release.
            if (!handedOffToAsync) {
                uploadInProgress.set(false)
            }
        }
    }

    /**
     * Dispatch batch re-verification to the IO executor and apply results on the callback executor.
     */
    private fun submitVerification(sessionsWithoutBackendId: ArrayList<SessionRecord2>) {
        // Capture snapshot so this batch is immune to any later mutations of the caller's list
        val snapshot: List<SessionRecord2> = ArrayList(sessionsWithoutBackendId)
        // The try covers reverifyBatch and the hand-off to callbackExecutor. If either throws,
        // applyVerificationResults will not run, so the flag is released here and the Throwable is
        // rethrown to the executor. reverifyBatch catches Exception itself, so this branch mainly
        // sees Errors or a rejected callback submission.
        ioExecutor.execute {
            try {
                val backendIdMap = reverifyBatch(snapshot)
                callbackExecutor.execute { applyVerificationResults(snapshot, backendIdMap) }
            } catch (e: Throwable) {
                uploadInProgress.set(false)
                throw e
            }
        }
    }

    /**
     * Apply verification results: write backend IDs back to sessions, upload newly verified ones,
     * and release the upload-in-progress lock.
     */
    private fun applyVerificationResults(sessionsSnapshot: List<SessionRecord2>, backendIdMap: Map<String, String>) {
        // The finally block below releases uploadInProgress whatever happens here, which ends the
        // batch that processPendingBatch started.
        try {
            updateSessionBackendIds(sessionsSnapshot, backendIdMap)
            // Only records that now carry an ID are scheduled. Records the map had no entry for
            // are skipped.
            for (session in sessionsSnapshot) {
                if (session.hasBackendId()) {
                    sessionUploader.scheduleSession(session)
                }
            }
        } catch (e: Exception) {
            Verbose.debugE("$e[BATCH-UPLOAD] Error applying re-verification results", Verbose.LogTag.SESSION_UPLOAD)
        } finally {
            uploadInProgress.set(false)
        }
    }

    /**
     * Update sessions with newly received backend IDs and persist changes
     */
    private fun updateSessionBackendIds(
        sessionsWithoutBackendId: List<SessionRecord2>,
        backendIdMap: Map<String, String>
    ) {
        for (offlineSession in sessionsWithoutBackendId) {
            val backendId = backendIdMap[offlineSession.localSessionId]

            // Null and empty IDs are both skipped, which leaves that record untouched.
            if (backendId != null && backendId.isNotEmpty()) {
                // Decrement the offline session counter once a session receives its first backend ID
                val hadNoBackendIdBefore = !offlineSession.hasBackendId()
                offlineSession.backendSessionId = backendId

                if (hadNoBackendIdBefore) {
                    val context = ActivityHelper.currentContext()
                    if (context != null) {
                        try {
                            val preferenceHelper = PreferencesStore(context)
                            // The counter drops by one and never below zero: a stored 3 becomes 2,
                            // while a stored 0 is left as is with a warning. A missing context or
                            // a preference failure skips the decrement, but the ID is still saved
                            // below.
                            val current = preferenceHelper.getInt("current_offline_session_count")
                            if (current > 0) {
                                preferenceHelper.putInt("current_offline_session_count", current - 1)
                                Verbose.debugD("Decremented offline count: $current \u2192 ${current - 1}")
                            } else {
                                Verbose.debugW("Attempted to decrement offline count below zero")
                            }
                        } catch (e: Exception) {
                            Verbose.debugW("$e[BATCH-UPLOAD] Failed to decrement offline session counter", Verbose.LogTag.SESSION_UPLOAD)
                        }
                    } else {
                        Verbose.debugW("[BATCH-UPLOAD] Unable to decrement offline counter: context null", Verbose.LogTag.SESSION_UPLOAD)
                    }
                }

                // Save the stored session to disk
                val fullSession = sessionRepository.loadSession(offlineSession.localSessionId)
                // The manifest is written from the record loaded through sessionRepository, not
                // from offlineSession. When that load returns null, this method persists nothing.
                if (fullSession != null) {
                    UploadManifestIO.saveManifest(fullSession)
                }
                Verbose.debugI("[BATCH-UPLOAD] Updated session ${offlineSession.localSessionId} with backend ID $backendId", Verbose.LogTag.SESSION_UPLOAD)
            }
        }
    }

}
