/*
 * Removes session files and bookkeeping once a session has been uploaded or has nothing left to
 * upload. cleanupCompletedSession and cleanupIfNoUploadable decide whether a session qualifies.
 * cleanupSessionArtifacts deletes the files and lowers the stored offline-session counter, and the
 * manifest is removed through the store. The debug log file is kept whenever DebugLogConfig
 * reports debug logs as available. Removing the entry from store.sessions is the guard against
 * running the same cleanup twice.
 */
package app.session

import app.util.ActivityHelper
import app.util.StorageUtils
import com.uxcam.screenaction.log.Verbose
import java.io.File

class SessionCleaner(
    store: SessionManager2,
    val logConfig: DebugLogConfig
) {

    val store: SessionManager2 = store

    companion object {
        @JvmStatic
        fun decrementOfflineCounter(record: SessionRecord2?, logPrefix: String) {
            if (record?.hasBackendId() == false) {
                val ctx = ActivityHelper.currentContext()
                if (ctx == null) {
                    Verbose.debugW(
                        "$logPrefix Unable to decrement offline counter: context null",
                        Verbose.LogTag.SESSION_UPLOAD,
                    )
                    return
                }
                try {
                    val helper = PreferencesStore(ctx)
                    val pref = helper.getInt("current_offline_session_count")
                    if (pref > 0) {
                        helper.putInt("current_offline_session_count", pref - 1)
                        Verbose.debugD("Decremented offline count: $pref → ${pref - 1}")
                    } else {
                        Verbose.debugW("Attempted to decrement offline count below zero")
                    }
                } catch (e: Exception) {
                    Verbose.debugW(
                        "$logPrefix Unable to decrement offline counter: context null",
                        Verbose.LogTag.SESSION_UPLOAD,
                    )
                }
            }
        }
    }

    /**
     * A record without video needs only its data uploaded. For example, hasVideo=false with
     * uploadedData=true qualifies, and hasVideo=true with uploadedVideo=false does not.
     */
    fun cleanupCompletedSession(record: SessionRecord2) {
        val dataDone = record.uploadedData
        val videoDone = !record.hasVideo || record.uploadedVideo

        if (dataDone && videoDone) {
            val localId = record.localSessionId

            // Only the first caller that removes the map entry goes on to clean up; later calls
            // for the same local id stop here.
            if (store.sessions.remove(localId) == null) {
                Verbose.debugD(
                    "[UPLOAD-FLOW] Session local=$localId already cleaned up, skipping duplicate cleanup",
                    Verbose.LogTag.SESSION_UPLOAD,
                )
                return
            }

            // The status is marked COMPLETED before files are deleted. cleanupSessionArtifacts
            // also decrements the offline counter, and the manifest is removed last.
            store.updateStatus(localId, SessionStatus.COMPLETED)
            store.deleteUsidFiles(record.sessionFolder)
            cleanupSessionArtifacts(record)
            store.deleteManifest(localId)

            Verbose.debugI(
                "[UPLOAD-FLOW] ✓✓ Session upload COMPLETE - cleaning up session local=$localId " +
                        "backend=${record.backendSessionId} dataUploaded=${record.uploadedData} " +
                        "videoUploaded=${record.uploadedVideo}",
                Verbose.LogTag.SESSION_UPLOAD,
            )
        }
    }

    fun cleanupEmptySessionFolder(sessionFolder: File, localId: String) {
        if (!sessionFolder.exists()) return

        // listFiles returns null on an I/O error or when the path is not a directory, and that
        // case is handled the same as an empty folder.
        val files = sessionFolder.listFiles()
        if (files == null || files.isEmpty()) {
            // For an empty folder, the stored record is loaded so the offline counter can be
            // lowered before the folder and manifest are deleted.
            val record = store.loadSession(localId)
            decrementOfflineCounter(record, "[EMPTY-FOLDER]")
            ActivityHelper.deleteRecursively(sessionFolder)
            store.deleteManifest(localId)
            Verbose.debugD("Deleted empty session folder $localId", Verbose.LogTag.SESSION_UPLOAD)
            return
        }

        // The debug log is deleted when logs are unavailable, but it stays in the files array. The
        // next loop ignores it anyway, because it checks only data and video names.
        val isDebugLogAvailable = DebugLogConfig.isDebugLogAvailable()
        for (file in files) {
            if ("UXCamDebugLog.log" == file.name) {
                // A folder holding a debug log that can still be uploaded is kept
                if (isDebugLogAvailable) {
                    return
                }
                file.delete()
            }
        }
        // Any data or video file keeps the folder, since there is still something to upload.
        for (file in files) {
            val name = file.name
            if (StorageUtils.isDataFile(name) || StorageUtils.isVideoFile(name)) {
                return
            }
        }
        // The folder is deleted only when it holds no data or video file and no debug log that is
        // still wanted.
        ActivityHelper.deleteRecursively(sessionFolder)
        store.deleteManifest(localId)
        Verbose.debugD("Deleted session folder with no uploadable files $localId", Verbose.LogTag.SESSION_UPLOAD)
    }

    /**
     * The offline counter is lowered first, whatever files exist. When a folder exists, only the
     * debug log is kept, and only if it exists and logs are available; otherwise the whole folder
     * is removed. The separate data and video paths are deleted only when there is no folder.
     */
    fun cleanupSessionArtifacts(record: SessionRecord2) {
        decrementOfflineCounter(record, "[SESSION-CLEANUP]")

        val folder = record.sessionFolder
        if (folder != null && folder.exists()) {
            val logFile = File(folder, "UXCamDebugLog.log")
            if (logFile.exists() && DebugLogConfig.isDebugLogAvailable()) {
                val items = folder.listFiles()
                if (items != null) {
                    for (item in items) {
                        if (item != logFile) {
                            ActivityHelper.deleteRecursively(item)
                        }
                    }
                }
                Verbose.debugD(
                    "Preserving session debug log file, cleaned other artifacts: " + folder.absolutePath,
                    Verbose.LogTag.SESSION_UPLOAD,
                )
            } else {
                ActivityHelper.deleteRecursively(folder)
                Verbose.debugD("Deleted session folder: " + folder.absolutePath, Verbose.LogTag.SESSION_UPLOAD)
            }
            // Returning here means the individual data and video file paths are never checked when
            // a session folder exists.
            return
        }

        val dataFile = record.dataFile
        if (dataFile != null && dataFile.exists() && dataFile.delete()) {
            Verbose.debugD("Deleted file: " + dataFile.path, Verbose.LogTag.SESSION_UPLOAD)
        }

        val videoFile = record.videoFile
        if (videoFile != null && videoFile.exists() && videoFile.delete()) {
            Verbose.debugD("Deleted file: " + videoFile.path, Verbose.LogTag.SESSION_UPLOAD)
        }
    }

    /**
     * Returns true when nothing uploadable is found, even for the active session, where nothing is
     * deleted. Returns false as soon as data, video or an available debug log is present.
     */
    fun cleanupIfNoUploadable(record: SessionRecord2): Boolean {
        var hasData = record.dataFile?.exists() == true
        var hasVideo = record.videoFile?.exists() == true
        var hasDebugLog = false
        val isDebugLogAvailable = DebugLogConfig.isDebugLogAvailable()

        // The folder is scanned only when one of the record's own files is missing. The debug log
        // is detected only during this scan.
        if (!hasData || !hasVideo) {
            val files = record.sessionFolder?.let { folder ->
                if (folder.exists()) folder.listFiles() else null
            }
            if (files != null) {
                for (file in files) {
                    val name = file.name
                    if (!hasData && StorageUtils.isDataFile(name) && file.exists()) {
                        hasData = true
                    }
                    if (!hasVideo && StorageUtils.isVideoFile(name) && file.exists()) {
                        hasVideo = true
                    }
                    // The debug log is matched by name alone, without checking that the file
                    // exists, and it counts only while logs are available.
                    if (!hasDebugLog && isDebugLogAvailable && "UXCamDebugLog.log" == name) {
                        hasDebugLog = true
                    }
                    // The loop stops early only once all three are found. When debug logs are
                    // unavailable it always scans every file.
                    if (hasData && hasVideo && hasDebugLog) {
                        break
                    }
                }
            }
        }

        if (!hasData && !hasVideo && !hasDebugLog) {
            // The session that is currently recording is left in place
            if (!ActiveSession.isActive(record.localSessionId, ActiveSession.currentId())) {
                cleanupSessionArtifacts(record)
                store.deleteManifest(record.localSessionId)
            }
            return true
        }
        return false
    }
}
