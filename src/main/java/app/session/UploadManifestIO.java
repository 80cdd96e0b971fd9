/*
 * Reads and writes a per-session JSON upload manifest named upload_manifest.json inside the
 * session's folder under the storage root. The with* helpers mutate a SessionRecord in place,
 * stamp lastUpdated with the current time and return the same object. The mark and update methods
 * each locate the manifest by session id, read it, apply one such helper through a
 * ConfigTransformer and write it back. Writes go to a temp file that is then renamed, with a copy
 * fallback, and I/O and JSON failures in reading or saving are logged instead of thrown.
 */
package app.session;

import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.screenaction.log.Verbose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StorageUtils;

public final class UploadManifestIO {
    /**
     * Mutates the given record rather than copying it, so callers holding the same instance see
     * the change.
     */
    public static SessionRecord withCancelReason(int cancelReason, SessionRecord manifest) {
        manifest.cancelled = true;
        manifest.cancelReason = cancelReason;
        manifest.lastUpdated = System.currentTimeMillis();
        return manifest;
    }

    public static SessionRecord withStatus(final SessionStatus status, final SessionRecord manifest) {
        // A null status is stored as WAITING_FOR_DATA; otherwise the enum constant's name() string
        // is stored.
        manifest.status = status != null ? status.name() : "WAITING_FOR_DATA";
        manifest.lastUpdated = System.currentTimeMillis();
        return manifest;
    }

    public static SessionRecord readManifest(File file) {
        // A null or absent file yields null without logging; only an existing file is read.
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                try {
                    // Reads at most 8192 bytes per call into memory, so a 20000-byte file needs at
                    // least three reads.
                    byte[] buffer = new byte[8192];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    while (true) {
                        int n = fis.read(buffer);
                        if (n != -1) {
                            bytes.write(buffer, 0, n);
                        } else {
                            // Parses only after the whole file is buffered and decoded as UTF-8,
                            // so a truncated file fails JSON parsing and lands in the catch below.
                            SessionRecord sessionRecord_fromJson = SessionRecord.fromJson(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
                            fis.close();
                            return sessionRecord_fromJson;
                        }
                    }
                } catch (Throwable th) {
                    if (fis != null) {
                        fis.close();
                    }
                    throw th;
                }
            } catch (IOException | JSONException e2) {
                Verbose.debugE(e2 + " Failed to read manifest: " + file.getAbsolutePath(), Verbose.LogTag.DEFAULT);
            }
        }
        return null;
    }

    public static SessionRecord withMessage(final String message, final SessionRecord manifest) {
        manifest.lastError = message;
        manifest.lastUpdated = System.currentTimeMillis();
        return manifest;
    }

    public static SessionRecord withPairTimeoutReached(final boolean reached, final SessionRecord manifest) {
        manifest.pairTimeoutReached = reached;
        manifest.lastUpdated = System.currentTimeMillis();
        return manifest;
    }

    /**
     * Builds root/sessionId/upload_manifest.json, using the session id as a subfolder name, and
     * returns null when the storage root is unavailable.
     */
    public static File manifestFile(String sessionId) {
        boolean configFlag = DataModelConfig.enabled;
        String rootPath = StorageUtils.rootPath(true);
        File uxcamRoot;
        if (rootPath == null) {
            uxcamRoot = null;
        } else {
            uxcamRoot = new File(rootPath);
        }
        if (uxcamRoot == null) {
            return null;
        }
        return new File(uxcamRoot, sessionId + File.separator + "upload_manifest.json");
    }

    public static void saveManifest(SessionRecord2 session) {
        SessionRecord manifest = SessionRecord.fromSession(session);
        File manifestPath;
        // An explicit session folder takes precedence over the path derived from localSessionId.
        if (session.sessionFolder != null) {
            manifestPath = new File(session.sessionFolder, "upload_manifest.json");
        } else {
            manifestPath = manifestFile(session.localSessionId);
        }
        // With no storage root, the manifest is not saved and nothing is logged.
        if (manifestPath == null) {
            return;
        }
        writeManifest(manifestPath, manifest);
    }

    public static void writeManifest(File destination, SessionRecord manifest) {
        try {
            File destination2 = destination;
            // Serialization and write errors are logged with the session id and swallowed, so
            // callers cannot tell that a save failed.
            writeAtomically(destination2, manifest.toJson().toString());
        } catch (IOException | JSONException e2) {
            Verbose.debugE(e2 + " Failed to serialize manifest for session: " + manifest.localSessionId, Verbose.LogTag.DEFAULT);
        }
    }

    public static void writeAtomically(File destination, String content) throws IOException {
        // A parent directory is required because the temp file is created beside the destination,
        // which keeps the rename within one directory.
        File parent = destination.getParentFile();
        if (parent == null) {
            throw new IOException("Manifest destination has no parent: " + destination.getAbsolutePath());
        }
        // A failed mkdirs is only logged; createTempFile below then throws if the directory really
        // is missing.
        if (!parent.exists() && !parent.mkdirs()) {
            Verbose.debugW("Failed to create manifest directory: " + parent.getAbsolutePath(), Verbose.LogTag.SESSION_UPLOAD);
        }
        File temporary = File.createTempFile(destination.getName(), ".tmp", parent);
        FileOutputStream fos = new FileOutputStream(temporary);
        try {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            fos.write(bytes);
            fos.flush();
            try {
                // Forces the bytes to disk before the rename; a sync failure is ignored and the
                // write continues.
                fos.getFD().sync();
            } catch (IOException e2) {
            }
            fos.close();
            // The old manifest is deleted first because File.renameTo may fail on some platforms
            // when the target exists.
            if (destination.exists() && !destination.delete()) {
                Verbose.debugW("Unable to delete existing manifest: " + destination.getAbsolutePath(), Verbose.LogTag.DEFAULT);
            }
            boolean rename = temporary.renameTo(destination);
            // If the rename reported failure but the temp file is gone, the rename is taken as
            // having happened.
            if (!rename && !temporary.exists()) {
                Verbose.debugW("Temp manifest " + temporary.getAbsolutePath() + " missing after rename attempt; assuming success", Verbose.LogTag.DEFAULT);
                return;
            }
            // Fallback for a failed rename when the temp file remains: its bytes are copied into
            // the destination in 8 KB chunks and synced, so the destination still receives the
            // full content.
            if (!rename) {
                FileInputStream fis = new FileInputStream(temporary);
                try {
                    FileOutputStream fos2 = new FileOutputStream(destination);
                    try {
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int n = fis.read(buffer);
                            if (n == -1) {
                                break;
                            }
                            fos2.write(buffer, 0, n);
                        }
                        fos2.flush();
                        try {
                            fos2.getFD().sync();
                        } catch (IOException e3) {
                        }
                        fos2.close();
                    } catch (Throwable th) {
                        try {
                            fos2.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } finally {
                    fis.close();
                }
            }
            // Removes the temp file left after a copy fallback; after a successful rename it no
            // longer exists.
            if (temporary.exists() && !temporary.delete()) {
                Verbose.debugW("Failed to delete temp manifest: " + temporary.getAbsolutePath(), Verbose.LogTag.DEFAULT);
            }
        } catch (Throwable th3) {
            try {
                fos.close();
            } catch (Throwable th4) {
                th3.addSuppressed(th4);
            }
            throw th3;
        }
    }

    /**
     * Read-transform-write cycle shared by all four update methods; nothing is written when the
     * root is unavailable or the manifest cannot be read, so these methods never create a
     * manifest.
     */
    public static void markCancelled(final String sessionId, final int cancelReason) {
        ConfigTransformer transformer = new ConfigTransformer() {
            @Override
            public final SessionRecord transform(SessionRecord manifest) {
                return UploadManifestIO.withCancelReason(cancelReason, manifest);
            }
        };
        File file = manifestFile(sessionId);
        if (file != null) {
            SessionRecord sessionRecord_readManifest = readManifest(file);
            if (sessionRecord_readManifest != null) {
                SessionRecord sessionRecord_transform = transformer.transform(sessionRecord_readManifest);
                File file2 = file;
                writeManifest(file2, sessionRecord_transform);
            }
        }
    }

    /**
     * The status string written follows withStatus, so a null status resets it to
     * WAITING_FOR_DATA.
     */
    public static void updateStatus(final String sessionId, final SessionStatus status) {
        ConfigTransformer transformer = new ConfigTransformer() {
            @Override
            public final SessionRecord transform(SessionRecord manifest) {
                return UploadManifestIO.withStatus(status, manifest);
            }
        };
        File file = manifestFile(sessionId);
        if (file != null) {
            SessionRecord sessionRecord_readManifest = readManifest(file);
            if (sessionRecord_readManifest != null) {
                SessionRecord sessionRecord_transform = transformer.transform(sessionRecord_readManifest);
                File file2 = file;
                writeManifest(file2, sessionRecord_transform);
            }
        }
    }

    /**
     * Stores message as lastError, replacing any earlier error text; a null message clears it.
     */
    public static void updateMessage(final String sessionId, final String message) {
        ConfigTransformer transformer = new ConfigTransformer() {
            @Override
            public final SessionRecord transform(SessionRecord manifest) {
                return UploadManifestIO.withMessage(message, manifest);
            }
        };
        File file = manifestFile(sessionId);
        if (file != null) {
            SessionRecord sessionRecord_readManifest = readManifest(file);
            if (sessionRecord_readManifest != null) {
                SessionRecord sessionRecord_transform = transformer.transform(sessionRecord_readManifest);
                File file2 = file;
                writeManifest(file2, sessionRecord_transform);
            }
        }
    }

    /**
     * Only ever sets the flag to true; nothing in these methods resets it.
     */
    public static void markPairTimeoutReached(String sessionId) {
        ConfigTransformer transformer = new ConfigTransformer() {
            @Override
            public final SessionRecord transform(SessionRecord manifest) {
                return UploadManifestIO.withPairTimeoutReached(true, manifest);
            }
        };
        File file = manifestFile(sessionId);
        if (file != null) {
            SessionRecord sessionRecord_readManifest = readManifest(file);
            if (sessionRecord_readManifest != null) {
                SessionRecord sessionRecord_transform = transformer.transform(sessionRecord_readManifest);
                File file2 = file;
                writeManifest(file2, sessionRecord_transform);
            }
        }
    }
}
