/*
 * Decides whether debug-log uploads are configured by finding the "s3" JSON block and checking
 * that it has an entry under the debug-log folder name. findS3Config prefers the cached block, and
 * otherwise takes the session from the LifecycleManager's current state and walks its verified
 * settings through "data" to "s3".
 */
package app.session;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class DebugLogConfig {
    public static boolean isDebugLogAvailable() {
        JSONObject s3 = findS3Config();
        if (s3 == null) return false;
        Intrinsics.checkNotNullParameter(UploadFileType.DEBUG_LOG, "fileType");
        // If the debug-log type has no folder name in the map, nothing can be looked up and the
        // answer is false.
        String folderName = (String) UploadFolderNames.FOLDER_NAMES.get(UploadFileType.DEBUG_LOG);
        if (folderName == null) return false;
        return s3.optJSONObject(folderName) != null;
    }

    /**
     * Locates the "s3" block: the cached one if set, otherwise the one in the verified
     * settings of the current session. Returns null if there is none.
     */
    public static JSONObject findS3Config() {
        JSONObject cached = com.uxcam.datamodel.DataModelConfig.s3Settings;
        if (cached != null) return cached;
        LifecycleManager manager = LifecycleManager.instance;
        if (manager == null) return null;
        SessionContext session = null;
        Locator state = (Locator) manager.stateFlow.getValue();
        if (state instanceof InitializingState) {
            session = ((InitializingState) state).sessionContext;
        } else if (state instanceof ServiceStarting) {
            session = ((ServiceStarting) state).sessionContext;
        } else if (state instanceof RunningState) {
            session = ((RunningState) state).session;
        } else if (state instanceof StoppingSession) {
            // A stopping state holds only a session id, so the active session is used only when
            // its localSessionId matches that id; otherwise no session is found.
            SessionContext current = manager.activeSession;
            String currentId = current != null ? current.localSessionId : null;
            if (Intrinsics.areEqual(currentId, ((StoppingSession) state).sessionId)) {
                session = current;
            }
        }
        // Any other state, or a session without raw settings, leaves no session data and gives
        // null.
        VerifiedSettings vs = session == null ? null : session.verifiedSettings;
        if (vs == null || vs.rawSettings == null) return null;
        JSONObject data = vs.rawSettings.optJSONObject("data");
        return data == null ? null : data.optJSONObject("s3");
    }
}
