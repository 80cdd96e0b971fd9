/*
 * Coordinates the upload lifecycle of recorded sessions around a shared SessionManager2 store and
 * the collaborators wired to it in init. The Async methods and every upload pass go onto one
 * single-thread scheduled executor, so that work runs one task at a time in submission order. The
 * data and video completion handlers attach files to session records and persist manifests. Either
 * handler triggers an upload pass once data is ready and video is either ready or absent. Upload
 * results complete and clean up a session, or record a failure with growing back-off and schedule
 * a delayed retry. Cancel, purge and unuploadable paths delete artifacts and manifests.
 */
package app.session

import android.content.Context
import app.util.ActivityHelper
import app.util.StorageUtils
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min

internal class UploadManager {
    @JvmField
    val sessionStore: SessionManager2 = SessionManager2()

    /**
     * A single thread, so every task posted here, including upload passes, runs strictly one after
     * another in submission order.
     */
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    val retryNotifier: SessionUploadScheduler3
    val pipeline: SessionCleaner
    val uploadCoordinator: UploadSessionRecovery
    val uploadWorker: SessionBatchUploader

    init {
        // This second single-thread executor is handed only to SessionBatchUploader; nothing else
        // here uses it.
        val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        val statusResolver = FileInfoProcessor(sessionStore)
        val quotaChecker = DebugLogConfig()
        // Collaborators are built in dependency order: retryNotifier and pipeline must exist
        // before uploadCoordinator, and all three before uploadWorker, because each is passed to
        // the next constructor.
        retryNotifier = SessionUploadScheduler3(sessionStore, ::defaultRetryDelay)
        pipeline = SessionCleaner(sessionStore, quotaChecker)
        uploadCoordinator = UploadSessionRecovery(
            sessionStore,
            pipeline,
            retryNotifier,
            statusResolver,
            ::triggerUploadPass
        )
        uploadWorker = SessionBatchUploader(
            sessionStore,
            uploadCoordinator,
            retryNotifier,
            pipeline,
            ioExecutor,
            scheduler
        )

    }

    /**
     * Default retry delay handed to SessionUploadScheduler3: one hour, 3600000 ms.
     */
    fun defaultRetryDelay(): Long = TimeUnit.HOURS.toMillis(1)

    fun maintainAsync() {
        scheduler.execute(::performMaintenance)
    }

    fun flushStateAsync() {
        scheduler.execute(::flushState)
    }

    /**
     * Called directly, this runs on the caller's thread; onDataProcessingCompleteAsync runs it on
     * the scheduler. A missing or zero-length JSON file discards the session's artifacts and
     * manifest instead of registering it. Exceptions are logged and swallowed.
     */
    fun onDataProcessingComplete(sc: SessionData) {
        try {
            val localId = sc.localSessionId
            val record = sessionStore.getOrCreateSession(localId)
            sc.sessionFolder?.let { record.attachFolder(it) }
            sc.backendSessionId?.let { record.backendSessionId = it }
            val jsonFile = sc.file
            if (jsonFile != null && jsonFile.exists() && jsonFile.length() > 0L) {
                registerSessionFile(localId, jsonFile, sc.hasVideo)
                val updated = sessionStore.loadSession(localId)
                // Upload readiness rule: data is ready, and the video is ready or the session has
                // no video. For example, dataReady true, hasVideo true and videoReady false waits
                // for the video handler.
                if (updated != null && updated.dataReady && (updated.videoReady || !updated.hasVideo)) {
                    triggerUploadPass()
                }
            } else {
                // An existing but empty file is deleted before the record's artifacts are cleaned
                // up.
                jsonFile?.takeIf { it.exists() }?.delete()
                pipeline.cleanupSessionArtifacts(record)
                sessionStore.deleteManifest(localId)
            }
        } catch (e: Exception) {
            Verbose.debugE(e.message + "[UPLOAD-FLOW] Error handling data processing complete for session", LogTag.SESSION_UPLOAD)
        }
    }

    /**
     * Mirrors the data handler for the video file. Whichever of the two arrives last sees the
     * record as complete and triggers the upload pass.
     */
    fun onVideoProcessingComplete(tc: VideoData) {
        try {
            val localId = tc.localSessionId
            // Returns before getOrCreateSession, so no record is created for a null or empty id.
            if (localId.isNullOrEmpty()) {
                Verbose.debugE(
                    "[UPLOAD-FLOW] BUG: onVideoProcessingComplete called with null/empty localSessionId",
                    LogTag.SESSION_UPLOAD
                )
                return
            }
            val rec = sessionStore.getOrCreateSession(localId)
            tc.sessionFolder?.let { rec.attachFolder(it) }
            tc.backendSessionId?.let { rec.backendSessionId = it }
            val videoFile = tc.file
            var isEncrypted = tc.isEncrypted

            if (videoFile != null && videoFile.exists() && videoFile.length() > 0L) {
                // The ".zip" extension is taken as the real encryption state and overrides the
                // incoming flag in either direction.
                val actuallyEncrypted = videoFile.name.endsWith(".zip")

                if (isEncrypted && !actuallyEncrypted) {
                    Verbose.debugE(
                        "[UPLOAD-FLOW] BUG: isEncrypted=true but file is ${videoFile.name} for session $localId. Correcting to isEncrypted=false.",
                        LogTag.SESSION_UPLOAD
                    )
                    isEncrypted = false
                } else if (!isEncrypted && actuallyEncrypted) {
                    Verbose.debugE(
                        "[UPLOAD-FLOW] BUG: isEncrypted=false but file is ${videoFile.name} for session $localId. Correcting to isEncrypted=true.",
                        LogTag.SESSION_UPLOAD
                    )
                    isEncrypted = true
                }

                attachVideoFile(localId, videoFile, isEncrypted)
            } else {
                // With no usable video, an empty leftover file is deleted. markSessionReady then
                // clears hasVideo so the session can upload with data alone.
                videoFile?.takeIf { it.exists() }?.delete()
                markSessionReady(localId)
            }
            val updated = sessionStore.loadSession(localId)
            if (updated != null && updated.dataReady && (updated.videoReady || !updated.hasVideo)) {
                triggerUploadPass()
            }
        } catch (e: Exception) {
            Verbose.debugE(e.message + "[UPLOAD-FLOW] Error handling video processing complete for session", LogTag.SESSION_UPLOAD)
        }
    }

    /**
     * Creation runs on the scheduler so it is ordered with the other queued store updates.
     */
    fun createSessionAsync(file: File?, session: String) {
        scheduler.execute {
            createOfflineSession(session, file)
        }
    }

    fun failUploadWithoutTokens(s: String) {
        scheduler.execute {
            markSessionUnuploadable(
                s,
                "Backend verification succeeded but did not provide upload tokens (session may be too old or rejected by policy)"
            )
        }
    }

    /**
     * Runs on the caller's thread unless reached through cancelSessionAsync. A record found in
     * memory is removed and cleaned up at once. Otherwise the state is rebuilt from the store, the
     * pending manifests or the files on disk.
     */
    fun cancelSession(session: String, reason: Int) {
        // If the record is already in memory, use it directly.
        val existed = sessionStore.sessions.remove(session)
        if (existed != null) {
            pipeline.cleanupSessionArtifacts(existed)
            sessionStore.deleteManifest(session)
        } else {
            // Lookup order: the loaded session first, then a pending manifest with a matching
            // localSessionId, restored through the store.
            var record = sessionStore.loadSession(session)
            if (record == null) {
                val manifests = sessionStore.loadPendingManifests()
                for (m in manifests) {
                    if (session == m.localSessionId) {
                        record = sessionStore.restoreSession(m)
                        break
                    }
                }
            }

            // If the record is unknown or has no folder, try to discover its files on disk.
            if (record == null || record.sessionFolder == null) {
                // The on-disk folder is expected under the root path and named after the session
                // id.
                val root = StorageUtils.rootPath(true)
                val sessionDir = File(root, session)

                if (sessionDir.exists()) {
                    if (record == null) {
                        // A record rebuilt from disk uses the folder's last-modified time as its
                        // timestamp.
                        record = SessionRecord2(sessionDir.lastModified(), session)
                    }
                    record!!.attachFolder(sessionDir)
                    // Only top-level files are scanned; the first data file and the first video
                    // file found are kept, and later matches are ignored.
                    sessionDir.listFiles()?.forEach { file ->
                        val name = file.name
                        if (record.dataFile == null && StorageUtils.isDataFile(name)) {
                            record.dataFile = file
                            if (file.parentFile != null) record.sessionFolder = file.parentFile
                        } else if (record.videoFile == null && StorageUtils.isVideoFile(name)) {
                            record.videoFile = file
                            if (file.parentFile != null) record.sessionFolder = file.parentFile
                        }
                    }
                    // If no video file was found on disk, hasVideo is set to false.
                    if (record.videoFile == null) record.hasVideo = false
                }
            }

            if (record != null) {
                sessionStore.reconcileBackendId(record)
            }
            // When nothing is found in memory, in manifests or on disk, no cleanup happens and
            // nothing is logged.
            if (record != null) {
                pipeline.cleanupSessionArtifacts(record)
                sessionStore.deleteManifest(session)
                Verbose.debugD(
                    "Session cancelled (recovered state): $session, reason: $reason",
                    LogTag.SESSION_UPLOAD
                )
            }
        }
    }

    /**
     * The current wall-clock time is passed as the session's creation time; failures are logged,
     * not rethrown.
     */
    fun createOfflineSession(session: String, jsonFile: File?) {
        try {
            val now = System.currentTimeMillis()
            sessionStore.createOfflineSession(session, jsonFile, now)
            Verbose.debugI(
                "[OFFLINE-SESSION] Created offline session state: $session", LogTag.SESSION_UPLOAD
            )
        } catch (e: Exception) {
            Verbose.debugE(
                "[OFFLINE-SESSION] Failed to create offline session state: $session$e",
                LogTag.SESSION_UPLOAD
            )
        }
    }

    /**
     * Marks a session's data file as ready and persists the manifest. An unchanged registration
     * only asks the retry scheduler to schedule the session again. A missing or empty file is
     * ignored.
     */
    fun registerSessionFile(
        localSessionId: String,
        jsonFile: File,
        hasVideo: Boolean,
    ) {
        if (!jsonFile.exists() || jsonFile.length() <= 0L) {
            return
        }

        // Skip the update when this file is already registered with the same video flag.
        val existing = sessionStore.loadSession(localSessionId)
        if (existing != null && existing.dataReady && !StorageUtils.isMissing(existing.dataFile)) {
            val existingFile = existing.dataFile
            // Matches by equality or by absolute path, so two File objects for the same path count
            // as the same file.
            val sameFile =
                existingFile == jsonFile || (existingFile?.absolutePath == jsonFile.absolutePath)
            // A change in the video flag alone forces a full re-registration even when the file is
            // the same.
            if (sameFile && existing.hasVideo == hasVideo) {
                // Already registered. Only kick scheduling again.
                val active = retryNotifier.store.loadSession(localSessionId)
                active?.let {
                    retryNotifier.scheduleSession(it)
                }
                return
            }
        }

        run {
            val record = sessionStore.getOrCreateSession(localSessionId)
            record.dataReady = true
            record.dataFile = jsonFile
            jsonFile.parentFile?.let {
                record.sessionFolder = it
            }
            record.hasVideo = hasVideo
            // Resetting nextRetryAt to 0 drops any back-off from earlier failures, so the session
            // is not held back.
            record.nextRetryAt = 0L
            sessionStore.reconcileBackendId(record)
            UploadManifestIO.saveManifest(record)
        }

        val active = retryNotifier.store.loadSession(localSessionId)
        active?.let {
            retryNotifier.scheduleSession(it)
        }
    }

    /**
     * Records a terminal error in memory and in the manifest, then deletes the artifacts and the
     * manifest. If the session is not in the store, nothing happens.
     */
    fun markSessionUnuploadable(localSessionId: String, reason: String) {
        val record = sessionStore.loadSession(localSessionId) ?: return
        Verbose.debugW(
            "[UPLOAD-FLOW] Session $localSessionId cannot be uploaded (no tokens from backend): $reason - cleaning up",
            LogTag.SESSION_UPLOAD
        )
        // Update state before cleanup
        val msg = "Terminal: $reason"
        sessionStore.loadSession(localSessionId)?.let { it.lastError = msg }
        UploadManifestIO.updateMessage(localSessionId, msg)
        // Clean up immediately - session can never be uploaded
        pipeline.cleanupSessionArtifacts(record)
        sessionStore.deleteManifest(localSessionId)
    }

    /**
     * Removes every pending session except the running one. In strict mode, each session is also
     * cancelled through SessionBatchUploader before cleanup. An exception stops the loop, so
     * sessions after the failing one stay untouched.
     */
    fun purgePendingSessions(strict: Boolean) {
        try {
            val pending = uploadCoordinator.loadPendingSessions()
            val currentId = ActiveSession.currentId()
            for (record in pending) {
                // The running session is never purged
                if (ActiveSession.isActive(record.localSessionId, currentId)) {
                    continue
                }
                if (strict) {
                    SessionBatchUploader.cancelOfflineSession(record)
                }
                pipeline.cleanupSessionArtifacts(record)
                sessionStore.deleteManifest(record.localSessionId)
            }
        } catch (e: Exception) {
            Verbose.debugE(e.toString() + "[OFFLINE-PURGE] Failed to purge pending sessions", LogTag.SESSION_UPLOAD)
        }
    }

    /**
     * On success, upload flags are ORed with the stored values, so a later partial result never
     * clears an earlier upload. The failure state is reset and the session is cleaned up as
     * completed. On failure, the error and failure count are stored and a delayed retry is
     * scheduled.
     */
    fun onUploadResult(
        success: Boolean,
        sessionId: String,
        dataUploaded: Boolean,
        videoUploaded: Boolean,
        errorMessage: String?,
    ) {
        if (success) {
            val record = sessionStore.loadSession(sessionId)
            if (record != null) {
                record.uploadedData = dataUploaded || record.uploadedData
                record.uploadedVideo = videoUploaded || record.uploadedVideo
                record.lastError = null
                record.failureCount = 0
                record.nextRetryAt = 0L
                UploadManifestIO.updateMessage(sessionId, null)
                sessionStore.updateStatus(sessionId, SessionStatus.COMPLETED)
            }
            // The record is loaded again after the status update, so cleanup sees the store's
            // current record.
            sessionStore.loadSession(sessionId)?.let { pipeline.cleanupCompletedSession(it) }
        } else {
            val err = sessionStore.loadSession(sessionId)
            var delayMs = 5_000L
            if (err != null) {
                err.lastError = errorMessage
                UploadManifestIO.updateMessage(sessionId, errorMessage)
                err.failureCount += 1
                // Linear back-off capped at 30 s: 1 failure gives 5000 ms, 3 give 15000 ms, 6 or
                // more give 30000 ms. Without a record, delayMs stays 5000.
                delayMs = min(30_000L, 5_000L * err.failureCount)
                err.nextRetryAt = System.currentTimeMillis() + delayMs
                sessionStore.updateStatus(sessionId, SessionStatus.FAILED)
            }
            sessionStore.loadSession(sessionId)?.let {
                // The retry delay is never below 1000 ms.
                val retryDelayMs = max(1_000L, delayMs)
                val localId = it.localSessionId
                // Without an application context, no retry is scheduled; only the log line below
                // is written.
                val context: Context? = ActivityHelper.getApplicationContext()
                if (context != null) {
                    // Scheduler choice: the legacy delegate if one is set. Otherwise WorkManager,
                    // falling back to a new legacy delegate when its result is not UnspecifiedTag.
                    // Otherwise initialization is attempted, then legacy, then WorkManager.
                    val legacy = UploadScheduler.legacyDelegate
                    val result: ScheduleResult
                    if (legacy != null) {
                        result = legacy.scheduleDelayedUpload(context, localId, retryDelayMs)
                    } else {
                        val workManager = UploadScheduler.workManagerWrapper
                        if (workManager != null) {
                            var scheduled = workManager.enqueueDelayedUpload(retryDelayMs, localId)
                            // Only an UnspecifiedTag result counts as enqueued. Any other result
                            // disables WorkManager in UploadScheduler's shared state, so later
                            // calls take the legacy path.
                            if (scheduled !is UnspecifiedTag) {
                                // WorkManager could not enqueue; fall back to the legacy scheduler
                                val message = (scheduled as? FailureResult2)?.cause?.message ?: "unknown"
                                Verbose.debugW("[SCHEDULER] WorkManager delayed enqueue failed, switching to legacy: $message")
                                UploadScheduler.workManagerAvailable = false
                                UploadScheduler.workManagerWrapper = null
                                UploadScheduler.legacyDelegate = SessionUploadScheduler2(context)
                                val fallback = UploadScheduler.legacyDelegate
                                scheduled = if (fallback != null) {
                                    fallback.scheduleDelayedUpload(context, localId, retryDelayMs)
                                } else {
                                    FailureResult2(IllegalStateException("WorkManager scheduling failed and no legacy delegate available"))
                                }
                            }
                            result = scheduled
                        } else {
                            Verbose.debugW("[SCHEDULER] Not initialized, attempting initialization")
                            UploadScheduler.initialize(context)
                            val initialized = UploadScheduler.legacyDelegate
                            if (initialized != null) {
                                result = initialized.scheduleDelayedUpload(context, localId, retryDelayMs)
                            } else {
                                val initializedWorkManager = UploadScheduler.workManagerWrapper
                                result = if (initializedWorkManager != null) {
                                    initializedWorkManager.enqueueDelayedUpload(retryDelayMs, localId)
                                } else {
                                    FailureResult2(IllegalStateException("Upload scheduler not properly initialized"))
                                }
                            }
                        }
                    }
                    // Only a successful schedule moves the session to SCHEDULED; otherwise it
                    // stays FAILED.
                    if (result is UnspecifiedTag) {
                        retryNotifier.store.updateStatus(localId, SessionStatus.SCHEDULED)
                    }
                }
                Verbose.debugD("Scheduled retry for session $localId in $retryDelayMs ms (failures=${it.failureCount})", LogTag.SESSION_UPLOAD)
            }
        }
    }

    fun markScheduledReadyAsync() {
        scheduler.execute(::markScheduledReady)
    }

    fun onDataProcessingCompleteAsync(sc: SessionData) {
        scheduler.execute { onDataProcessingComplete(sc) }
    }

    fun onVideoProcessingCompleteAsync(videoData: VideoData) {
        scheduler.execute { onVideoProcessingComplete(videoData) }
    }

    /**
     * Ensures a record exists, clears hasVideo and any back-off when the flag was set, then asks
     * the retry scheduler to schedule the session. Used when no usable video will arrive.
     */
    fun markSessionReady(localSessionId: String) {
        var record = sessionStore.loadSession(localSessionId)
        if (record == null) {
            sessionStore.getOrCreateSession(localSessionId)
            record = sessionStore.loadSession(localSessionId)
        }
        val needsUpdate = record?.hasVideo ?: false
        if (needsUpdate) {
            sessionStore.loadSession(localSessionId)?.let {
                it.hasVideo = false
                it.nextRetryAt = 0L
                UploadManifestIO.saveManifest(it)
            }
        }
        val active = retryNotifier.store.loadSession(localSessionId)
        active?.let {
            retryNotifier.scheduleSession(it)
        }
    }

    /**
     * Only writes the cancellation into the manifest; no files or records are removed here.
     */
    fun markSessionCancelled(localSessionId: String, reason: Int) {
        UploadManifestIO.markCancelled(localSessionId, reason)
        Verbose.debugD(
            "[STATE-MANAGER] Marked session as cancelled: local=$localSessionId reason=$reason",
            LogTag.SESSION_UPLOAD
        )
    }

    /**
     * Calls markVideoReady only when the video is not already registered with the same file and
     * the same encryption flag. The session is then rescheduled either way, and a missing or empty
     * file is ignored.
     */
    fun attachVideoFile(localSessionId: String, video: File?, isEncrypted: Boolean) {
        if (video == null || !video.exists() || video.length() <= 0L) {
            return
        }

        val current = sessionStore.loadSession(localSessionId)
        if (current != null && current.videoReady && !StorageUtils.isMissing(current.videoFile)) {
            val sameVideo =
                current.videoFile == video || (current.videoFile?.absolutePath == video.absolutePath)

            if (!sameVideo || current.videoEncrypted != isEncrypted) {
                sessionStore.markVideoReady(localSessionId, video, isEncrypted)
            }
        } else {
            sessionStore.markVideoReady(localSessionId, video, isEncrypted)
        }

        val active = retryNotifier.store.loadSession(localSessionId)
        active?.let {
            retryNotifier.scheduleSession(it)
        }
    }

    fun onUploadResultAsync(
        success: Boolean,
        sessionId: String,
        dataUploaded: Boolean,
        videoUploaded: Boolean,
        errorMessage: String?,
    ) {
        scheduler.execute { onUploadResult(success,sessionId,dataUploaded,videoUploaded,errorMessage) }
    }

    fun cancelSessionAsync(session: String, reason: Int) {
        scheduler.execute { cancelSession(session, reason) }
    }

    /**
     * Moves every SCHEDULED session back to READY so the next pass can upload it. Both in-memory
     * records and manifests that are not loaded are covered, and recovery of crashed sessions
     * follows.
     */
    fun markScheduledReady() {
        // 1) Update in-memory records.
        for (record in sessionStore.sessions.values) {
            if (record != null && record.status == SessionStatus.SCHEDULED) {
                record.status = SessionStatus.READY
                UploadManifestIO.updateStatus(record.localSessionId, record.status)
                UploadManifestIO.saveManifest(record)
            }
        }

        // 2) Disk-driven path: manifests can remain SCHEDULED without being loaded into memory.
        //    Force them to READY so they can be uploaded.
        val manifests = sessionStore.loadPendingManifests()
        for (manifest in manifests) {
            // Manifests store their status as text, so the check is against the string
            // "SCHEDULED".
            if ("SCHEDULED" == manifest.status) {
                UploadManifestIO.updateStatus(manifest.localSessionId, SessionStatus.READY)
            }
        }

        // 3) Recover crashed sessions.
        uploadCoordinator.recoverCrashedSessions()
    }

    /**
     * Recovery runs first, so the queued upload pass can include sessions it restores.
     */
    fun performMaintenance() {
        uploadCoordinator.recoverCrashedSessions()
        triggerUploadPass()
    }

    /**
     * Always queued, so when called from a scheduler task, the pass runs after that task finishes.
     */
    fun triggerUploadPass() {
        scheduler.execute(uploadWorker::processPendingBatch)
    }

    fun purgePendingSessionsAsync() {
        scheduler.execute { purgePendingSessions(true) }
    }

    /**
     * Runs the same crash recovery as performMaintenance but does not queue an upload pass.
     */
    fun flushState() {
        uploadCoordinator.recoverCrashedSessions()
    }

    companion object {
        /**
         * Holds the lazily created singleton.
         */
        private val instance = AtomicReference<UploadManager>()

        @JvmStatic
        fun getInstance(): UploadManager {
            // When two threads race, both may construct an UploadManager; compareAndSet keeps the
            // first one stored, and the loser returns that stored instance.
            instance.get()?.let { return it }
            val created = UploadManager()
            if (instance.compareAndSet(null, created)) return created
            return instance.get()!!
        }
    }
}
