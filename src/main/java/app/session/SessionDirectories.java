/*
 * Decides whether a path belongs to a session directory that should be treated as dropped. It
 * walks up from the path to the directory directly under the storage root and takes that
 * directory's name as the session id. It returns true when that session's upload manifest is
 * marked cancelled, or when LifecycleManager's current failure is a RequestedOutcome for the same
 * id.
 */
package app.session;

import com.uxcam.datamodel.DataModelConfig;
import kotlin.jvm.internal.Intrinsics;
import app.util.StorageUtils;
import java.io.File;
import java.io.IOException;

/**
 * Checks whether a file lies in a session directory whose session is cancelled
 * or matches the lifecycle manager's current requested outcome
 */
public abstract class SessionDirectories {
    public static boolean isSessionFile(File path) {
        if (path == null) {
            return false;
        }

        boolean enabled = DataModelConfig.enabled;
        String baseDir = StorageUtils.rootPath(true);
        String sessionId = null;

        if (baseDir != null) {
            File baseDirectory = new File(baseDir);
            // A file starts from its parent directory. For root /r and path /r/s1/v/a.mp4, the
            // walk checks /r/s1/v, then /r/s1, whose parent is /r, so the id is "s1".
            File current = path.isDirectory() ? path : path.getParentFile();
            while (current != null) {
                File parent = current.getParentFile();
                // Reaching the filesystem root without meeting the base directory leaves sessionId
                // null, and the method returns false.
                if (parent == null) {
                    break;
                }
                boolean isParentBase = false;
                try {
                    // Canonical paths make symlinked or relative forms of the root match; if
                    // resolving them fails, plain path equality is used instead.
                    isParentBase = parent.getCanonicalFile().equals(baseDirectory.getCanonicalFile());
                } catch (IOException e) {
                    isParentBase = parent.equals(baseDirectory);
                }
                if (isParentBase) {
                    sessionId = current.getName();
                    break;
                }
                current = parent;
            }
        }

        if (sessionId != null && !sessionId.isEmpty()) {
            boolean isCancelled = false;
            // Any error while reading the manifest counts as not cancelled.
            try {
                UploadManager uploadManager = UploadManager.getInstance();
                SessionManager2 store = uploadManager.sessionStore;
                store.manifestIO.getClass();
                SessionRecord manifest = UploadManifestIO.readManifest(UploadManifestIO.manifestFile(sessionId));
                if (manifest != null && manifest.cancelled) {
                    isCancelled = true;
                }
            } catch (Exception ignored) {
            }

            boolean isCrashed = false;
            LifecycleManager lifecycleManager = LifecycleManager.instance;
            // With no LifecycleManager instance, only the cancelled flag decides the result.
            if (lifecycleManager != null) {
                SessionOutcome outcome = lifecycleManager.getFailure();
                isCrashed = sessionId.length() != 0 && (outcome instanceof RequestedOutcome) && Intrinsics.areEqual(((RequestedOutcome) outcome).localSessionId, sessionId);
            }

            return isCancelled || isCrashed;
        }

        return false;
    }
}
