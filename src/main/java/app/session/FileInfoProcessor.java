/*
 * Reads a session folder's backend session id into a FileEntry, then applies that entry to a
 * session record. describeFile sets state 2 when both the name and the id are non-empty, and 3
 * otherwise. handleFile attaches the folder to the record and saves a new id through storage. For
 * state-2 entries it also deletes the usid files.
 */
package app.session;

import app.util.ActivityHelper;
import java.io.File;

public final class FileInfoProcessor {
    public final Observer2 storage;

    public FileInfoProcessor(SessionManager2 sessionManager2) {
        // The constructor only accepts a SessionManager2, so the later casts of storage back to
        // SessionManager2 succeed.
        this.storage = sessionManager2;
    }

    public static FileEntry describeFile(File file) {
        String fileName = file.getName();
        String fileDetail;
        String statusPair;
        String fileDetail2;

        // A missing file or an empty id read from it both leave statusPair null.
        if (file.exists() && (fileDetail2 = ActivityHelper.readBackendSessionId(file)) != null && !fileDetail2.isEmpty()) {
            statusPair = fileDetail2;
        } else {
            statusPair = null;
        }

        boolean isValidDetailNotEmpty;
        boolean isValidNameNotEmpty;
        if (statusPair != null && !statusPair.isEmpty()) {
            isValidDetailNotEmpty = true;
            fileDetail = statusPair;
        } else {
            isValidDetailNotEmpty = false;
            fileDetail = null;
        }

        if (fileName == null || fileName.isEmpty()) {
            isValidNameNotEmpty = false;
        } else {
            isValidNameNotEmpty = true;
        }

        // For example, folder "s1" with id "abc" gives state 2, while "s1" with no readable id
        // gives 3.
        int state = 3;
        if (isValidNameNotEmpty) {
            state = isValidDetailNotEmpty ? 2 : 3;
        }

        return new FileEntry(fileName, fileDetail, state, file);
    }

    public final void handleFile(FileEntry fileEntry, SessionRecord2 sessionRecord2) {
        String localSessionId = sessionRecord2.localSessionId;
        File file = fileEntry.file;

        if (file != null) {
            sessionRecord2.attachFolder(file);
        }

        String statusString = fileEntry.detail;
        // No save is made when the id is absent or already equals the record's backendSessionId.
        boolean shouldSaveBackendSessionId = statusString != null && !statusString.isEmpty() && !fileEntry.detail.equals(sessionRecord2.backendSessionId);
        if (shouldSaveBackendSessionId) {
            ((SessionManager2) this.storage).saveBackendSessionId(localSessionId, statusString, file);
        }

        if (fileEntry.state == 2) {
            ((SessionManager2) this.storage).deleteUsidFiles(file);
        }
    }
}
