package app.session;

import android.content.Context;

import app.util.ActivityHelper;
import app.util.StorageUtils;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a session's data file (StorageUtils.DATA_FILE in its folder): the screens it visited with
 * their gestures, the events it logged, its properties, the log lines collected for it and, for a
 * crash, the crash report; then clears the timeline for the next session.
 */
public final class SessionFileCreator {
    /** One data file is written at a time, so a stop and a cancel never interleave on the timeline. */
    public static final Object LOCK = new Object();

    public final Sendable environment;
    public final LogParser logs;
    public final TimelineManager timelineManager;
    /** What kind of session the file describes; 4 is the already-in-background cancel (cancel_session-4). */
    public int sessionType;
    /** The identity the app gave its user (UXCam.setUserIdentity), written beside the user properties. */
    public String userIdentity;

    public SessionFileCreator(Sendable environment, LogParser logs, TimelineManager timelineManager) {
        this.environment = environment;
        this.logs = logs;
        this.timelineManager = timelineManager;
    }

    /**
     * Writes the session's final data file into the session folder (made when missing) and returns
     * it, or null when it could not be written; the timeline is cleared for the next session.
     */
    public File start(String crashLog, JSONObject userProperties, String sessionFolder, JSONObject sessionProperties,
            boolean isCrashed) {
        return write(crashLog, userProperties, sessionFolder, sessionProperties, isCrashed, true);
    }

    /** Writes the data file as {@link #start} does; without resetTimeline (a checkpoint) the timeline is kept. */
    public File write(String crashLog, JSONObject userProperties, String sessionFolder, JSONObject sessionProperties,
            boolean isCrashed, boolean resetTimeline) {
        synchronized (LOCK) {
            try {
                File folder = new File(sessionFolder);
                if (!folder.exists() && !folder.mkdirs()) {
                    throw new IOException("Cannot create session folder " + folder);
                }
                File dataFile = new File(folder, StorageUtils.dataFileName(false));
                UploadManifestIO.writeAtomically(dataFile, toJson(crashLog, userProperties, sessionProperties, isCrashed).toString());
                Verbose.debugD("[SESSION_FILE] Wrote " + dataFile.getAbsolutePath() + " (" + dataFile.length() + " bytes)",
                        Verbose.LogTag.SESSION);
                return dataFile;
            } catch (IOException | JSONException e) {
                Verbose.debugE("[SESSION_FILE] Failed to write the session data file: " + e, Verbose.LogTag.SESSION);
                return null;
            } finally {
                if (resetTimeline && timelineManager != null) {
                    timelineManager.reset();
                }
            }
        }
    }

    public JSONObject toJson(String crashLog, JSONObject userProperties, JSONObject sessionProperties, boolean isCrashed)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("sessionType", sessionType);
        data.put("crashed", isCrashed || (crashLog != null && !crashLog.isEmpty()));
        if (crashLog != null && !crashLog.isEmpty()) {
            data.put("crashLog", crashLog);
        }
        Context context = ActivityHelper.getApplicationContext();
        if (environment != null && context != null) {
            data.put("buildType", String.valueOf(environment.resolveBuildType(context)));
        }
        data.put("userIdentity", userIdentity != null ? userIdentity : JSONObject.NULL);
        data.put("userProperties", userProperties != null ? userProperties : new JSONObject());
        data.put("sessionProperties", sessionProperties != null ? sessionProperties : new JSONObject());
        JSONArray screens = new JSONArray();
        JSONArray events = new JSONArray();
        JSONArray gestures = new JSONArray();
        EventBuffer buffer = timelineManager != null && timelineManager.timelineRepository instanceof EventBuffer
                ? (EventBuffer) timelineManager.timelineRepository : null;
        if (buffer != null) {
            screens = timelineManager.timelineDataJSONParser.screensJson(buffer);
            EventBuffer.appendEventsJson(new ArrayList<>(buffer.trackedEvents), events);
            for (int i = 0; i < buffer.eventsJson.length(); i++) {
                events.put(buffer.eventsJson.get(i));
            }
            for (int i = 0; i < buffer.gesturesJson.length(); i++) {
                gestures.put(buffer.gesturesJson.get(i));
            }
        }
        data.put("screens", screens);
        data.put("events", events);
        data.put("gestures", gestures);
        data.put("logs", logs != null && logs.parsedEntries != null ? logs.parsedEntries : new JSONArray());
        return data;
    }
}
