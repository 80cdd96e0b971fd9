/*
 * Rebuilds the upload queue from what earlier runs left on disk: session manifests, session
 * folders without a manifest, older folders known only by folder metadata, and a video left behind
 * by a crash. loadPendingSessions and recoverCrashedSessions both start by loading pending
 * manifests and passing them to recoverOrphanSessions, which appends manifests for untracked
 * folders. attachArtifacts then links the data and video files found in a folder to the manager's
 * record for that id and saves its manifest. loadPendingSessions only gathers records, while
 * recoverCrashedSessions also re-encrypts leftover video, cleans up cancelled or finished sessions
 * and schedules the rest. Each loop skips the id that ActiveSession.isActive reports as current.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.ActivityHelper;
import app.util.StorageUtils;

import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UploadSessionRecovery {

    /**
     * Declared as Observer2, but every use casts it to SessionManager2; the constructor only
     * accepts a SessionManager2, so those casts hold.
     */
    public final Observer2 sessionManager;
    public final SessionUploadScheduler3 uploader;
    public final SessionCleaner cleaner;
    /**
     * Applies a folder's FileEntry metadata to a session record through handleFile; the static
     * FileInfoProcessor.describeFile reads that metadata first.
     */
    public final FileInfoProcessor metadataReader;
    /**
     * Run once in recoverCrashedSessions when an orphaned crash session reports isVerified false;
     * the log there calls this re-verification.
     */
    public final Runnable callback;

    public UploadSessionRecovery(
            SessionManager2 sessionManager,
            SessionCleaner cleaner,
            SessionUploadScheduler3 uploader,
            FileInfoProcessor metadataReader,
            Runnable callback) {
        this.sessionManager = sessionManager;
        this.cleaner = cleaner;
        this.uploader = uploader;
        this.metadataReader = metadataReader;
        this.callback = callback;
    }

    /**
     * Gathers sessions for a batch upload without scheduling anything. recoverOrphanSessions
     * extends the manifest list before the loop, so orphan folders are restored through the same
     * path as tracked ones. Any exception returns whatever was collected so far, which may be an
     * empty list, instead of propagating.
     */
    public final ArrayList<SessionRecord2> loadPendingSessions() {
        ArrayList<SessionRecord2> results = new ArrayList<>();
        try {
            List<SessionRecord> pendingManifests = ((SessionManager2) this.sessionManager).loadPendingManifests();
            recoverOrphanSessions(pendingManifests);
            for (SessionRecord manifest : pendingManifests) {
                // The session still being recorded is left out, so the recording in progress is
                // not touched.
                if (ActiveSession.isActive(manifest.localSessionId, ActiveSession.currentId())) {
                    continue;
                }
                // restoreSession may return null, in which case the manifest is dropped without a
                // log entry.
                SessionRecord2 restored = ((SessionManager2) this.sessionManager).restoreSession(manifest);
                if (restored != null) {
                    attachArtifacts(restored);
                    results.add(restored);
                }
            }
            // Legacy folders are appended last; loadLegacySessions only considers folders that
            // have no upload_manifest.json file.
            results.addAll(loadLegacySessions());
            Verbose.debugD("[BATCH-UPLOAD] Loaded " + results.size() + " sessions total", Verbose.LogTag.SESSION_UPLOAD);
            return results;
        } catch (Exception e) {
            Verbose.debugE(e + "[BATCH-UPLOAD] Failed to load pending sessions", Verbose.LogTag.SESSION_UPLOAD);
            return results;
        }
    }

    /**
     * Reconciles the files actually present in the session's folder with the tracked record. The
     * array from findVideoFiles is read as data file, plain video and encrypted video at indexes
     * 0, 1 and 2, and an encrypted video takes the place of the plain one. The three checks run in
     * order, and each updates the manager's record for the id rather than the passed object.
     * Nothing happens when no folder can be resolved.
     */
    public final void attachArtifacts(SessionRecord2 session) {
        File sessionFolder = resolveSessionFile(session);
        if (sessionFolder != null) {
            File[] files = StorageUtils.findVideoFiles(sessionFolder);
            boolean hasVideo = false;
            File dataFile = files[0];
            File videoFile = files[1];
            File encryptedVideo = files[2];
            // Example: with files {data, plainVideo, encVideo} the method uses encVideo and
            // encrypted becomes true; with {data, plainVideo, null} it uses plainVideo and
            // encrypted is false.
            if (encryptedVideo != null) {
                videoFile = encryptedVideo;
            }
            boolean encrypted = encryptedVideo != null;
            // Starts from the record's videoEncrypted flag, which this method treats as meaning
            // that a video is expected; the first branch may turn it off.
            boolean expectsVideo = session.videoEncrypted;
            String localId = session.localSessionId;
            // This branch applies when the data file exists but no video of either kind is on
            // disk, the record still expects video, nothing is marked ready or uploaded, and
            // isMissing holds for the recorded video file. The tracked record stops expecting
            // video and its retry time resets to 0, so the next check stores videoEncrypted from
            // what is actually on disk.
            if (dataFile != null && dataFile.length() > 0L && videoFile == null && session.videoEncrypted
                    && !session.dataReady && !session.uploadedData && StorageUtils.isMissing(session.videoFile)) {
                SessionManager2 manager = (SessionManager2) this.sessionManager;
                SessionRecord2 tracked = manager.loadSession(localId);
                if (tracked != null) {
                    tracked.videoEncrypted = false;
                    tracked.nextRetryAt = 0L;
                    UploadManifestIO.saveManifest(tracked);
                }
                expectsVideo = false;
            }
            // Links a non-empty data file the record does not yet hold. The record is created if
            // absent, marked data-ready, pointed at the file's parent folder, and its backend id
            // is reconciled before the manifest is saved. Example: with data present, no video and
            // expectsVideo false after the branch above, videoEncrypted is stored as false.
            if (dataFile != null && dataFile.length() > 0L && StorageUtils.isMissing(session.dataFile)) {
                if (videoFile != null || expectsVideo) {
                    hasVideo = true;
                }
                SessionManager2 manager = (SessionManager2) this.sessionManager;
                SessionRecord2 tracked = manager.getOrCreateSession(localId);
                tracked.dataReady = true;
                tracked.dataFile = dataFile;
                if (dataFile.getParentFile() != null) {
                    tracked.sessionFolder = dataFile.getParentFile();
                }
                tracked.videoEncrypted = hasVideo;
                tracked.nextRetryAt = 0L;
                manager.reconcileBackendId(tracked);
                UploadManifestIO.saveManifest(tracked);
            }
            // A non-empty video not yet on the record is marked ready, together with whether it
            // came from the encrypted slot.
            if (videoFile != null && videoFile.length() > 0L && StorageUtils.isMissing(session.videoFile)) {
                ((SessionManager2) this.sessionManager).markVideoReady(localId, videoFile, encrypted);
            }
        }
    }

    /**
     * Turns the video named by a crash recovery state into an uploadable file and marks it ready
     * on the given session. It stops early and changes nothing when the state has no id, when the
     * file is absent or empty, or when the file's folder name differs from the state's id. The
     * labelled block always leaves a result, and a failed result returns without touching the
     * session.
     */
    public final void recoverVideo(Context context, VideoRecoveryState recoveryState, SessionRecord2 session) {
        String str = recoveryState.sessionId;
        if (str == null || str.isEmpty()) {
            Verbose.debugE("[CRASH-RECOVERY] BUG: Recovery state has null/empty sessionId", Verbose.LogTag.SESSION_UPLOAD);
            return;
        }
        File videoFile = new File(recoveryState.videoPath);
        if (!videoFile.exists() || videoFile.length() == 0) {
            Verbose.debugW("[CRASH-RECOVERY] Video file not found or empty for session: " + recoveryState.sessionId + " path=" + recoveryState.videoPath, Verbose.LogTag.SESSION_UPLOAD);
            return;
        }
        File sessionFolder = videoFile.getParentFile();
        String folderName = sessionFolder != null ? sessionFolder.getName() : null;
        if (folderName != null && !folderName.equals(recoveryState.sessionId)) {
            String str2 = "[CRASH-RECOVERY] BUG: Session ID mismatch - crashState.sessionId=" + recoveryState.sessionId + " but folder=" + folderName + ". This indicates corrupted recovery state.";
            Verbose.debugE(str2, Verbose.LogTag.SESSION_UPLOAD);
            return;
        }
        // A stored type of 0 is treated as type 2. Type 3 starts out as already encrypted; types 1
        // and 2 do not.
        int videoType = recoveryState.videoType != 0 ? recoveryState.videoType : 2;

        boolean isEncrypted = videoType == 3;

        VideoRecoveryResult result;
        recovery: {
            // Type 1 recordings have to be remuxed before they can be encrypted and uploaded
            if (videoType == 1) {
                File parentFolder = videoFile.getParentFile();
                File remuxTarget;
                if (parentFolder == null) {
                    remuxTarget = null;
                } else {
                    remuxTarget = new File(parentFolder, StorageUtils.videoFileName(Boolean.TRUE));
                }
                File remuxed = H264ToMp4Remuxer.remux(videoFile, remuxTarget);
                // On success, the original file is deleted and the stored state is rewritten to
                // point at the remuxed file as type 2 with encodingCompleted false. On failure,
                // the stored state is cleared and recovery gives up.
                if (remuxed != null && remuxed.exists()) {
                    videoFile.delete();
                    VideoRecoveryState2.saveRecoveryState(context, recoveryState.sessionId, remuxed, false, 2);
                    videoFile = remuxed;
                } else {
                    Verbose.debugW("[CRASH-RECOVERY] Remux failed for session: " + recoveryState.sessionId, Verbose.LogTag.SESSION_UPLOAD);
                    VideoRecoveryState2.clearRecoveryState(context);
                    videoFile = null;
                }
                if (videoFile == null) {
                    result = new VideoRecoveryResult(false, null, false);
                    break recovery;
                }
                // A remuxed file is plain video, whatever the stored type said.
                isEncrypted = false;
            }
            // Only unfinished encodings are encrypted here. Success means a non-empty video.zip
            // exists in the source's folder after both the source and the encryptor's outputFile
            // have been deleted.
            if (!recoveryState.encodingCompleted) {
                String recoveredId = recoveryState.sessionId;
                try {
                    VideoEncryptor encryptor = new VideoEncryptor(videoFile);
                    encryptor.encrypt();
                    ActivityHelper.deleteFile(videoFile);
                    ActivityHelper.deleteFile(encryptor.outputFile);
                    File encryptedFile = new File(videoFile.getParentFile(), "video.zip");
                    if (encryptedFile.exists() && encryptedFile.length() != 0L) {
                        Verbose.debugI("[CRASH-RECOVERY] Re-encrypted video for crashed session: " + recoveredId
                                + " path=" + encryptedFile.getAbsolutePath() + " size=" + encryptedFile.length(),
                                Verbose.LogTag.SESSION_UPLOAD);
                        result = new VideoRecoveryResult(true, encryptedFile, true);
                    } else {
                        Verbose.debugW("[CRASH-RECOVERY] Encrypted file missing after recovery for session: "
                                + recoveredId, Verbose.LogTag.SESSION_UPLOAD);
                        result = new VideoRecoveryResult(false, null, false);
                    }
                } catch (Exception | OutOfMemoryError encryptError) {
                    Verbose.debugE(encryptError.getMessage()
                            + "[CRASH-RECOVERY] Failed to encrypt recovered video for session: " + recoveredId,
                            Verbose.LogTag.SESSION_UPLOAD);
                    result = new VideoRecoveryResult(false, null, false);
                }
                if (!result.success) {
                    break recovery;
                }
                videoFile = result.file;
                isEncrypted = result.encrypted;
            }
            // The file name has the final say: when the flag and a .zip suffix disagree, the
            // suffix wins. Example: stored type 3 with encodingCompleted true and a file named
            // video.mp4 gives isEncrypted false.
            boolean endsWithZip = videoFile.getName().endsWith(".zip");
            if (isEncrypted != endsWithZip) {
                Verbose.debugE("[CRASH-RECOVERY] BUG: isEncrypted=" + isEncrypted + " but file is " + videoFile.getName()
                        + " for session " + recoveryState.sessionId + ". Trusting actual file on disk.",
                        Verbose.LogTag.SESSION_UPLOAD);
                isEncrypted = endsWithZip;
            }
            result = new VideoRecoveryResult(true, videoFile, isEncrypted);
        }
        if (!result.success) {
            return;
        }

        // The video is marked ready under the session's local id, not the recovery state's id;
        // both callers pass a session whose id matches the state or one loaded for that id.
        String recoveredSessionId = session.localSessionId;
        ((SessionManager2) this.sessionManager).markVideoReady(recoveredSessionId, result.file, result.encrypted);

        // The video's parent folder is attached only when the session has no folder yet.
        if (session.sessionFolder == null && sessionFolder != null) {
            session.attachFolder(sessionFolder);
        }

        String str3 = "[CRASH-RECOVERY] Recovered video for session: " + recoveryState.sessionId + " path=" + result.file.getAbsolutePath() + " size=" + result.file.length() + " encrypted=" + result.encrypted;
        Verbose.debugI(str3, Verbose.LogTag.SESSION_UPLOAD);
    }

    /**
     * Appends a manifest to the caller's list, in place, for each session folder on disk that has
     * uploadable files but no manifest yet. Folders with a .preserved marker or the active id are
     * skipped, and folders with nothing uploadable are handed to the cleaner. The folder metadata,
     * not the folder name, supplies the id that is checked against known ids. Errors are logged
     * and end the scan, and any additions made so far are kept.
     */
    public final void recoverOrphanSessions(List<SessionRecord> manifests) {
        try {
            // Seeded from the incoming manifests and grown as orphans are added, so two folders
            // with the same metadata id yield only one manifest.
            Set<String> knownSessionIds = new HashSet<>();
            for (SessionRecord manifest : manifests) {
                String localId = manifest.localSessionId;
                if (localId != null) {
                    knownSessionIds.add(localId);
                }
            }

            String sessionsDirPath = StorageUtils.rootPath(true);
            File sessionsDir = new File(sessionsDirPath);
            if (!sessionsDir.exists()) {
                return;
            }

            // Only directories count; listFiles returns null on an I/O error, which ends the scan
            // just as an empty root does.
            File[] sessionFolders = sessionsDir.listFiles(File::isDirectory);
            if (sessionFolders == null || sessionFolders.length == 0) {
                return;
            }

            final String currentSessionId = ActiveSession.currentId();

            for (File sessionFolder : sessionFolders) {
                if (sessionFolder != null && new File(sessionFolder, ".preserved").exists()) continue;
                String folderId = sessionFolder.getName();
                if (ActiveSession.isActive(folderId, currentSessionId)) continue;

                File[] files = sessionFolder.listFiles();
                boolean hasUploadableArtifact = false;
                if (files != null && files.length != 0) {
                    // The debug log file counts as uploadable only while DebugLogConfig reports it
                    // available; data and video names are tested by StorageUtils.
                    boolean hasDebugLog = DebugLogConfig.isDebugLogAvailable();
                    for (File file : files) {
                        String name = file.getName();
                        if (StorageUtils.isDataFile(name) || StorageUtils.isVideoFile(name) || (hasDebugLog && "UXCamDebugLog.log".equals(name))) {
                            hasUploadableArtifact = true;
                            break;
                        }
                    }
                }

                if (!hasUploadableArtifact) {
                    this.cleaner.cleanupEmptySessionFolder(sessionFolder, folderId);
                    continue;
                }

                // From here the id is the metadata name. It is checked against the active id again
                // because it comes from metadata rather than from the folder name.
                FileEntry folderMetadata = FileInfoProcessor.describeFile(sessionFolder);
                String sessionId = folderMetadata.name;
                if (knownSessionIds.contains(sessionId)) continue;
                if (ActiveSession.isActive(sessionId, currentSessionId)) continue;

                // An untracked id gets an offline session dated by the folder's last-modified
                // time; if it still cannot be loaded, the folder is skipped.
                SessionRecord2 state = ((SessionManager2) this.sessionManager).loadSession(sessionId);
                if (state == null) {
                    ((SessionManager2) this.sessionManager).createOfflineSession(sessionId, sessionFolder, sessionFolder.lastModified());
                    state = ((SessionManager2) this.sessionManager).loadSession(sessionId);
                    if (state == null) {
                        Verbose.debugW("Failed to create state for recovered orphan session: " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
                        continue;
                    }
                }

                // The record is filled from the folder metadata and its backend id reconciled
                // before the manifest snapshot is taken, so the appended manifest reflects both.
                this.metadataReader.handleFile(folderMetadata, state);
                ((SessionManager2) this.sessionManager).reconcileBackendId(state);
                manifests.add(SessionRecord.fromSession(state));
                knownSessionIds.add(sessionId);
                Verbose.debugD("Recovered orphan session: " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
            }
        } catch (Exception e) {
            Verbose.debugE(e.getMessage() + "Failed to recover orphan sessions", Verbose.LogTag.SESSION_UPLOAD);
        }
    }

    /**
     * Returns the session's folder, preferring the recorded one while it still exists and
     * otherwise looking for root/localSessionId. A folder found the second way is attached to the
     * manager's record for the id, deleteUsidFiles is called on it, and the manifest is saved.
     * Returns null when the root path is null or neither folder exists; the passed object itself
     * is changed only if the manager returns that same object.
     */
    public final File resolveSessionFile(SessionRecord2 session) {
        File existing;
        File sessionFolder = session.sessionFolder;
        if (sessionFolder != null && sessionFolder.exists()) {
            existing = sessionFolder;
        } else {
            String sessionsDir = StorageUtils.rootPath(true);
            if (sessionsDir == null) {
                return null;
            }
            File known = new File(sessionsDir, session.localSessionId);
            if (!known.exists()) {
                return null;
            }
            Observer2 sessionManager = this.sessionManager;
            String localSessionId = session.localSessionId;
            SessionManager2 sm = (SessionManager2) sessionManager;
            SessionRecord2 tracked = sm.loadSession(localSessionId);
            if (tracked != null) {
                tracked.attachFolder(known);
                sm.deleteUsidFiles(known);
                UploadManifestIO.saveManifest(tracked);
            }
            existing = known;
        }
        return existing;
    }

    /**
     * Picks up session folders that have no upload_manifest.json but whose metadata carries a
     * non-empty detail value, which the log reports as the backend id. Each one gets a tracked
     * record, created offline when missing, then has its metadata applied and its artifacts
     * linked. A session is kept only when cleanupIfNoUploadable returns false. Exceptions are
     * logged, and the sessions found before the failure are still returned.
     */
    public final ArrayList<SessionRecord2> loadLegacySessions() {
        ArrayList<SessionRecord2> results = new ArrayList<>();
        try {
            String sessionsDirPath = StorageUtils.rootPath(true);
            File sessionsDir = new File(sessionsDirPath);
            if (!sessionsDir.exists()) return results;

            File[] sessionFolders = sessionsDir.listFiles();
            if (sessionFolders == null || sessionFolders.length == 0) return results;

            String currentSessionId = ActiveSession.currentId();
            for (File folder : sessionFolders) {
                if (!folder.isDirectory()) continue;

                // Skip if already has upload_manifest.json (handled by manifest path)
                if (new File(folder, "upload_manifest.json").exists()) continue;

                FileEntry metadata = FileInfoProcessor.describeFile(folder);
                if (metadata.detail == null || metadata.detail.isEmpty()) continue;

                String sessionId = metadata.name;
                // Skipped when either the folder name or the metadata name matches the active id.
                if (ActiveSession.isActive(folder.getName(), currentSessionId) || ActiveSession.isActive(sessionId, currentSessionId)) continue;
                SessionRecord2 session = ((SessionManager2) this.sessionManager).loadSession(sessionId);
                if (session == null) {
                    ((SessionManager2) this.sessionManager).createOfflineSession(sessionId, folder, folder.lastModified());
                    session = ((SessionManager2) this.sessionManager).loadSession(sessionId);
                }
                if (session != null) {
                    this.metadataReader.handleFile(metadata, session);

                    attachArtifacts(session);

                    // A true result means the cleaner has already dealt with the session, so it is
                    // left out of the results.
                    if (this.cleaner.cleanupIfNoUploadable(session)) {
                        Verbose.debugD("[LEGACY] Pruned legacy .usid session with no uploadable artifacts: local=" + session.localSessionId, Verbose.LogTag.SESSION_UPLOAD);
                    } else {
                        results.add(session);
                        Verbose.debugD("[LEGACY] Migrated .usid session: local=" + session.localSessionId + " backend=" + metadata.detail, Verbose.LogTag.SESSION_UPLOAD);
                    }
                }
            }

            if (!results.isEmpty()) {
                Verbose.debugI("[LEGACY] Loaded " + results.size() + " legacy .usid sessions", Verbose.LogTag.SESSION_UPLOAD);
            }
        } catch (Exception e) {
            Verbose.debugE(e + "[LEGACY] Failed to load legacy .usid sessions", Verbose.LogTag.SESSION_UPLOAD);
        }
        return results;
    }

    /**
     * Startup recovery. It reads any stored crash video state, then walks the manifests, including
     * the orphans added by recoverOrphanSessions, and repairs, cleans up or schedules each
     * session. It then recovers a crashed video that matched no manifest, clears the stored state,
     * and finally schedules any tracked sessions not yet handled. The emitted set records the ids
     * dealt with in the manifest and crash steps, so the final sweep does not schedule them twice.
     */
    public final void recoverCrashedSessions() {
        Context context = ActivityHelper.currentContext();
        VideoRecoveryState recoveryState;
        if (context != null) {
            try {
                // The state is read from a private preferences file; a missing session_id means
                // there is nothing to recover.
                SharedPreferences prefs = context.getSharedPreferences("uxcam_video_crash_recovery", Context.MODE_PRIVATE);
                String sessionId = prefs.getString("session_id", null);
                if (sessionId == null) {
                    recoveryState = null;
                } else {
                    String videoPath = prefs.getString("video_path", null);
                    String videoTypeStr = prefs.getString("video_type", null);
                    // video_type is stored as a name and matched, ignoring case, against
                    // VideoTypeNames for the first three SupportedVideoTypes values; a missing or
                    // unmatched name keeps the default type 2.
                    int videoType = 2;
                    if (videoTypeStr != null) {
                        int[] types = new int[3];
                        System.arraycopy(SupportedVideoTypes.values, 0, types, 0, 3);
                        for (int i = 0; i < 3; i++) {
                            int type = types[i];
                            if (VideoTypeNames.nameOf(type).equalsIgnoreCase(videoTypeStr)) {
                                videoType = type;
                                break;
                            }
                        }
                    }
                    recoveryState = new VideoRecoveryState(
                            sessionId,
                            videoPath,
                            videoType,
                            prefs.getBoolean("encoding_started", false),
                            prefs.getBoolean("encoding_completed", false),
                            prefs.getLong("timestamp", 0L));
                }
            } catch (Exception e) {
                // Any read failure is treated as if no state had been stored.
                Verbose.debugE(e + "Error loading video recovery state", Verbose.LogTag.SCREEN_RECORDING);
                recoveryState = null;
            }
            // A state without a video path, or one for the session still recording, is dropped.
            // The active id comes from the lifecycle state when LifecycleManager has an instance,
            // and from DataModelConfig otherwise.
            if (recoveryState != null && recoveryState.hasVideoPath()) {
                LifecycleManager lifecycle = LifecycleManager.instance;
                String activeSessionId;
                if (lifecycle != null) {
                    activeSessionId = ((Locator) lifecycle.stateFlow.getValue()).getKey();
                } else {
                    activeSessionId = DataModelConfig.getSessionId();
                }
                // A null active id counts as a mismatch, so recovery goes ahead. The age logged is
                // now minus the stored timestamp, for example 90000 ms for a state saved a minute
                // and a half earlier.
                if (activeSessionId == null || !activeSessionId.equals(recoveryState.sessionId)) {
                    Verbose.debugI("[CRASH-RECOVERY] Found video recovery state for session: " + recoveryState.sessionId + " (age: " + (System.currentTimeMillis() - recoveryState.startTimeMillis) + "ms)", Verbose.LogTag.SESSION_UPLOAD);
                } else {
                    Verbose.debugD("[CRASH-RECOVERY] Skipping recovery for current session: " + activeSessionId + " (video still being recorded)", Verbose.LogTag.SESSION_UPLOAD);
                    recoveryState = null;
                }
            } else {
                recoveryState = null;
            }
        } else {
            recoveryState = null;
        }

        // From here on, recoveryState is non-null only if context was non-null, so recoverVideo
        // never receives a null context.
        String currentSessionId = ActiveSession.currentId();
        List<SessionRecord> pendingManifests = ((SessionManager2) this.sessionManager).loadPendingManifests();
        recoverOrphanSessions(pendingManifests);
        Set<String> emitted = new HashSet<>();
        boolean crashHandled = false;
        for (SessionRecord manifest : pendingManifests) {
            SessionRecord2 session = ((SessionManager2) this.sessionManager).restoreSession(manifest);
            if (session == null) {
                continue;
            }
            String localId = session.localSessionId;
            if (ActiveSession.isActive(localId, currentSessionId)) {
                continue;
            }
            String crashSessionId;
            // crashHandled limits video recovery to the first manifest whose local id matches the
            // state's id.
            if (!crashHandled && recoveryState != null && (crashSessionId = recoveryState.sessionId) != null
                    && crashSessionId.equals(session.localSessionId)) {
                recoverVideo(context, recoveryState, session);
                crashHandled = true;
            }
            File sessionFolder = resolveSessionFile(session);
            if (sessionFolder != null) {
                File[] videoFiles = StorageUtils.findVideoFiles(sessionFolder);
                File rawVideo = videoFiles[1];
                File encrypted = videoFiles[2];
                // Auto-encryption applies only when the encrypted slot is empty or zero-length and
                // a non-empty plain video exists. Only .mp4 names are encrypted; other names are
                // logged and left as they are.
                if ((encrypted == null || !encrypted.exists() || encrypted.length() <= 0L) && rawVideo != null
                        && rawVideo.exists() && rawVideo.length() > 0L) {
                    String fileName = rawVideo.getName();
                    if (!fileName.toLowerCase().endsWith(".mp4")) {
                        Verbose.debugD("[VIDEO-RECOVERY] Skipping auto-encryption for non-MP4 video file: ".concat(fileName), Verbose.LogTag.SESSION_UPLOAD);
                    } else {
                        File encryptedFile;
                        // Follows the same sequence as in recoverVideo: the source and the
                        // encryptor's outputFile are deleted, then a non-empty video.zip beside
                        // the source counts as success, and only then is the video marked ready as
                        // encrypted.
                        if (rawVideo.exists() && rawVideo.length() != 0L) {
                            try {
                                VideoEncryptor encryptor = new VideoEncryptor(rawVideo);
                                encryptor.encrypt();
                                ActivityHelper.deleteFile(rawVideo);
                                ActivityHelper.deleteFile(encryptor.outputFile);
                                encryptedFile = new File(rawVideo.getParentFile(), "video.zip");
                                if (encryptedFile.exists() && encryptedFile.length() != 0L) {
                                    Verbose.debugI("[VIDEO-RECOVERY] Encrypted raw video: " + rawVideo.getName() + " \u2192 " + encryptedFile.getName() + " size=" + encryptedFile.length(), Verbose.LogTag.SESSION_UPLOAD);
                                } else {
                                    Verbose.debugW("[VIDEO-RECOVERY] Encrypted file missing after encrypting " + rawVideo.getName(), Verbose.LogTag.SESSION_UPLOAD);
                                    encryptedFile = null;
                                }
                            } catch (Exception | OutOfMemoryError encryptError) {
                                Verbose.debugE(encryptError.getMessage() + "[VIDEO-RECOVERY] Failed to encrypt video: " + rawVideo.getName(), Verbose.LogTag.SESSION_UPLOAD);
                                encryptedFile = null;
                            }
                        } else {
                            encryptedFile = null;
                        }
                        if (encryptedFile != null) {
                            ((SessionManager2) this.sessionManager).markVideoReady(session.localSessionId, encryptedFile, true);
                        }
                    }
                }
            }
            // Runs after any encryption above, so the video it links is the current file. The id
            // goes into emitted before the cancel check, so cancelled sessions are also kept out
            // of the final sweep.
            attachArtifacts(session);
            emitted.add(localId);
            // A cancelled session loses its files and its manifest and is never uploaded.
            if (manifest.cancelled) {
                Verbose.debugD("[UPLOAD-FLOW] Skipping cancelled session: local=" + localId + " reason=" + manifest.cancelReason, Verbose.LogTag.SESSION_UPLOAD);
                this.cleaner.cleanupSessionArtifacts(session);
                ((SessionManager2) this.sessionManager).deleteManifest(localId);
            } else {
                File folder = session.sessionFolder;
                boolean isPreserved = folder != null && new File(folder, ".preserved").exists();
                // Preserved folders are kept as they are. A session ready to upload with no
                // encrypted video pending, or with forceUpload set, goes to
                // cleanupCompletedSession. Anything else is scheduled. Every session handled here is
                // already recorded in emitted, so the final sweep does not schedule it.
                if (!isPreserved && !this.cleaner.cleanupIfNoUploadable(session)) {
                    if (session.isUploaded() && (!session.videoEncrypted || session.forceUpload)) {
                        this.cleaner.cleanupCompletedSession(session);
                    } else {
                        this.uploader.scheduleSession(session);
                    }
                }
            }
        }

        // Recover the crashed session when no manifest matched it
        orphanRecovery: {
            // Handles a crash state that matched no manifest. The video's parent folder becomes
            // the session folder, and a session is loaded or created offline for the state's id.
            // The step is abandoned when no session can be found and no existing folder is
            // available to create one.
            if (!crashHandled && recoveryState != null) {
                String crashSessionId = recoveryState.sessionId;
                if (crashSessionId != null && !crashSessionId.isEmpty()) {
                    File crashVideoFile = new File(recoveryState.videoPath);
                    if (crashVideoFile.exists() && crashVideoFile.length() != 0L) {
                        File sessionFolder = crashVideoFile.getParentFile();
                        String sessionId = recoveryState.sessionId;
                        SessionRecord2 session = ((SessionManager2) this.sessionManager).loadSession(sessionId);
                        if (session == null) {
                            if (sessionFolder == null || !sessionFolder.exists()) {
                                break orphanRecovery;
                            }
                            ((SessionManager2) this.sessionManager).createOfflineSession(sessionId, sessionFolder, sessionFolder.lastModified());
                            session = ((SessionManager2) this.sessionManager).loadSession(sessionId);
                            if (session == null) {
                                break orphanRecovery;
                            }
                        }
                        // Folder metadata is applied to the session. A non-empty metadata name
                        // replaces sessionId, which from then on is used only in the log messages.
                        if (sessionFolder != null && sessionFolder.exists()) {
                            FileEntry folderMetadata = FileInfoProcessor.describeFile(sessionFolder);
                            this.metadataReader.handleFile(folderMetadata, session);
                            String folderId = folderMetadata.name;
                            if (folderId != null && !folderId.isEmpty()) {
                                sessionId = folderMetadata.name;
                            }
                        }
                        // recoverVideo repeats the id, file and folder-name checks; if it returns
                        // early, the session still goes through attachArtifacts and scheduling
                        // without a recovered video.
                        recoverVideo(context, recoveryState, session);
                        attachArtifacts(session);
                        // Scheduled directly, without the cancel, preserved or cleanup checks used
                        // for manifest sessions.
                        this.uploader.scheduleSession(session);
                        emitted.add(session.localSessionId);
                        if (!session.isVerified()) {
                            Verbose.debugI(Strings.concat("[CRASH-RECOVERY] Recovered offline session needs re-verification: ", sessionId), Verbose.LogTag.SESSION_UPLOAD);
                            this.callback.run();
                        }
                        Verbose.debugI(Strings.concat("[CRASH-RECOVERY] Handled orphan crash recovery for session: ", sessionId), Verbose.LogTag.SESSION_UPLOAD);
                    }
                }
            }
        }

        // The stored state is cleared whenever one was loaded and kept, whatever the outcome. A
        // state dropped above because its session is still recording was set to null, so it is not
        // cleared here.
        if (recoveryState != null && context != null) {
            VideoRecoveryState2.clearRecoveryState(context);
        }

        // Schedule any remaining in-memory sessions not yet covered
        SessionManager2 sessionManager3 = (SessionManager2) this.sessionManager;
        // Iterates a copy of the map's values, so changes made to the map during scheduling do not
        // affect the loop.
        for (SessionRecord2 session : new ArrayList<>(sessionManager3.sessions.values())) {
            if (session == null || ActiveSession.isActive(session.localSessionId, currentSessionId) || emitted.contains(session.localSessionId)) {
                continue;
            }
            this.uploader.scheduleSession(session);
        }
    }
}
