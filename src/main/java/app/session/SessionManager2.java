/*
 * Keeps session records in memory keyed by local session id, backed by per-session upload
 * manifests read and written through UploadManifestIO. loadSession tries memory first and then the
 * manifest; getOrCreateSession adds a fresh record when neither has one. The mutators change a
 * record and then save its manifest. Backend ids are reconciled from the session folder through
 * ActivityHelper, and .usid files are deleted when a record is restored or a backend id is saved.
 * putIfAbsent makes racing creators settle on one record.
 */
package app.session;

import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.screenaction.log.Verbose;

import app.orientation.ErrorFormatter;
import app.util.ActivityHelper;
import app.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionManager2 implements Observer2 {
    /**
     * In the shown code, only deleteManifest removes entries.
     */
    public final ConcurrentHashMap<String, SessionRecord2> sessions = new ConcurrentHashMap();
    public final UploadManifestIO manifestIO = new UploadManifestIO();

    /**
     * Returns null for a null record or a null or empty local id. An existing in-memory record is
     * reused, and the record's values are applied over it.
     */
    public final SessionRecord2 restoreSession(SessionRecord record) {
        if (record == null) {
            return null;
        } else {
            String sessionId = record.localSessionId;
            if (sessionId != null && !sessionId.isEmpty()) {
                SessionRecord2 session = (SessionRecord2)this.sessions.get(sessionId);
                if (session == null) {
                    session = new SessionRecord2(record.createdAt, sessionId);
                    this.sessions.put(sessionId, session);
                }

                record.applyToSession(session);
                // Runs after applyToSession, so a non-empty id read from the folder replaces a
                // differing id from the manifest.
                this.reconcileBackendId(session);
                this.deleteUsidFiles(session.sessionFolder);
                return session;
            } else {
                return null;
            }
        }
    }

    /**
     * Scans the storage root's listing, filtered by DirectoryFilter, and reads
     * upload_manifest.json from each entry. Entries whose manifest reads as null are skipped. An
     * empty list is returned when the root path is null, missing or has no entries.
     */
    public final List<SessionRecord> loadPendingManifests() {
        boolean configEnabled = DataModelConfig.enabled;
        String rootPath = StorageUtils.rootPath(true);
        File rootFolder;
        if (rootPath == null) {
            rootFolder = null;
        } else {
            rootFolder = new File(rootPath);
        }

        if (rootFolder != null && rootFolder.exists()) {
            File[] folders = rootFolder.listFiles(new DirectoryFilter());
            if (folders != null && folders.length != 0) {
                ArrayList records = new ArrayList();
                for (File folder : folders) {
                    SessionRecord record = UploadManifestIO.readManifest(new File(folder, "upload_manifest.json"));
                    if (record != null) {
                        records.add(record);
                    }
                }

                return records;
            } else {
                return Collections.emptyList();
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Changes backendSessionId only when the folder yields a non-empty id different from the
     * current one. Any exception is logged and swallowed, leaving the record unchanged.
     */
    public final void reconcileBackendId(SessionRecord2 session) {
        File folder = session.sessionFolder;
        if (folder != null && folder.exists()) {
            try {
                String backendId = ActivityHelper.readBackendSessionId(folder);
                if (!backendId.isEmpty() && !backendId.equals(session.backendSessionId)) {
                    session.backendSessionId = backendId;
                    return;
                }
            } catch (Exception e) {
                Verbose.debugD(ErrorFormatter.format(e, new StringBuilder("[STATE-MANAGER] Failed to reconcile backend session id: ")), Verbose.LogTag.SESSION_UPLOAD);
            }
        }
    }

    public final void deleteUsidFiles(File folder) {
        if (folder != null && folder.exists()) {
            // Deletes only files directly in the folder whose names end in ".usid"; delete results
            // are ignored.
            File[] usidFiles = folder.listFiles((dir, name) -> name.endsWith(".usid"));
            if (usidFiles != null) {
                for (File usidFile : usidFiles) {
                    usidFile.delete();
                }
            }
        }
    }

    /**
     * The record leaves memory before the file is touched, so a failed delete leaves a manifest on
     * disk but no in-memory entry; the failure is only logged.
     */
    public final void deleteManifest(String sessionId) {
        this.sessions.remove(sessionId);
        File manifest = UploadManifestIO.manifestFile(sessionId);
        if (manifest != null && manifest.exists() && !manifest.delete()) {
            Verbose.debugW("Failed to delete manifest: " + manifest.getAbsolutePath(), Verbose.LogTag.DEFAULT);
        }
    }

    /**
     * An id found in neither memory nor a manifest is ignored. Otherwise the status is written
     * through UploadManifestIO.updateStatus and then the whole manifest is saved.
     */
    public final void updateStatus(String sessionId, SessionStatus status) {
        SessionRecord2 session = this.loadSession(sessionId);
        if (session != null) {
            session.status = status;
            UploadManifestIO.updateStatus(session.localSessionId, status);
            UploadManifestIO.saveManifest(session);
        }

    }

    /**
     * put replaces any existing record for the id unconditionally, starting with the current time
     * and no backend id.
     */
    public final void createOfflineSession(String sessionId, File folder, long duration) {
        SessionRecord2 session = new SessionRecord2(System.currentTimeMillis(), sessionId);
        session.attachFolder(folder);
        session.backendSessionId = null;
        session.duration = duration;
        this.sessions.put(sessionId, session);
        UploadManifestIO.saveManifest(session);
        Verbose.debugI("[STATE-MANAGER] Created offline session: " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
    }

    public final void markVideoReady(String sessionId, File videoFile, boolean encrypted) {
        SessionRecord2 session = this.getOrCreateSession(sessionId);
        session.hasVideo = true;
        session.videoFile = videoFile;
        // The video's parent directory becomes the session folder, replacing any earlier folder.
        if (videoFile != null && videoFile.getParentFile() != null) {
            session.sessionFolder = videoFile.getParentFile();
        }

        session.videoEncrypted = encrypted;
        session.videoReady = true;
        // Reconciling before saving puts any backend id found in the new folder into the manifest.
        this.reconcileBackendId(session);
        UploadManifestIO.saveManifest(session);
    }

    /**
     * Does nothing when either id is null or the backend id is empty. Storing a backend id also
     * resets retry state: failure count 0, next retry 0, no last error, and a null manifest
     * message. Any exception is logged, not thrown.
     */
    public final void saveBackendSessionId(String sessionId, String backendId, File folder) {
        if (sessionId != null && backendId != null && !backendId.isEmpty()) {
            try {
                // The folder is created first so the record's folder and the saved manifest refer
                // to an existing directory.
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }

                SessionRecord2 session = this.getOrCreateSession(sessionId);
                session.backendSessionId = backendId;
                if (folder != null) {
                    session.attachFolder(folder);
                }

                // Stored .usid files are removed once the backend id is known.
                this.deleteUsidFiles(session.sessionFolder);
                session.failureCount = 0;
                session.nextRetryAt = 0L;
                session.lastError = null;

                UploadManifestIO.updateMessage(sessionId, null);

                UploadManifestIO.saveManifest(session);

                Verbose.debugD("[STATE-MANAGER] Backend sessionId saved: " + backendId, Verbose.LogTag.SESSION_UPLOAD);
            } catch (Exception e) {
                Verbose.debugE(e.getMessage() + "[STATE-MANAGER] Failed to save backend sessionId", Verbose.LogTag.SESSION_UPLOAD);
            }
        }

    }

    /**
     * If another thread inserts between the lookup and putIfAbsent, that thread's record is
     * returned and the new one is dropped.
     */
    public final SessionRecord2 getOrCreateSession(String sessionId) {
        SessionRecord2 existing = this.loadSession(sessionId);
        if (existing != null) {
            return existing;
        } else {
            SessionRecord2 created = new SessionRecord2(System.currentTimeMillis(), sessionId);
            existing = (SessionRecord2)this.sessions.putIfAbsent(sessionId, created);
            return existing == null ? created : existing;
        }
    }

    public final SessionRecord2 loadSession(String sessionId) {
        SessionRecord2 session = (SessionRecord2)this.sessions.get(sessionId);
        if (session != null) {
            return session;
        } else {
            // Not in memory yet: try to restore it from its upload manifest
            SessionRecord record = UploadManifestIO.readManifest(UploadManifestIO.manifestFile(sessionId));

            // Reconciliation happens before publishing, so other threads never see the record
            // before the folder's backend id is applied.
            if (record != null) {
                SessionRecord2 restored = new SessionRecord2(record.createdAt, sessionId);
                record.applyToSession(restored);
                this.reconcileBackendId(restored);
                SessionRecord2 existing = (SessionRecord2)this.sessions.putIfAbsent(sessionId, restored);
                // Another thread published a record first; that one wins so every caller shares a
                // single instance.
                if (existing != null) {
                    return existing;
                }
                Verbose.debugD("[STATE-MANAGER] Hydrated session from manifest: " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
                return restored;
            }

            // Neither memory nor a manifest knows this id.
            return null;
        }
    }
}
