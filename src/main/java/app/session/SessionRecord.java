package app.session;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable, JSON-serialisable snapshot of a SessionRecord2's upload progress, used to persist it
 * and restore it. Identity is localSessionId alone.
 */
public final class SessionRecord {

  public String localSessionId;

  public String backendSessionId;

  public boolean hasVideo;

  public boolean dataReady;

  public boolean videoReady;

  public String dataFile;

  public String videoFile;

  public boolean videoEncrypted;

  public boolean uploadedData;

  public boolean uploadedVideo;

  public long createdAt;

  public String lastError;

  public boolean pairTimeoutReached;

  public String sessionFolder;
  public long lastUpdated;
  public String status;
  public boolean cancelled;
  public int cancelReason;

  public SessionRecord() {}

  /**
   * Missing keys get defaults: hasVideo true, the other flags false, cancelReason 0, and status
   * WAITING_FOR_DATA.
   */
  public static SessionRecord fromJson(JSONObject obj) {
    SessionRecord record = new SessionRecord();
    record.localSessionId = obj.optString("localSessionId", null);
    record.backendSessionId = obj.optString("backendSessionId", null);
    record.hasVideo = obj.optBoolean("hasVideo", true);
    record.dataReady = obj.optBoolean("dataReady", false);
    record.videoReady = obj.optBoolean("videoReady", false);
    record.dataFile = obj.optString("dataFile", null);
    record.videoFile = obj.optString("videoFile", null);
    record.videoEncrypted = obj.optBoolean("videoEncrypted", false);
    record.uploadedData = obj.optBoolean("uploadedData", false);
    record.uploadedVideo = obj.optBoolean("uploadedVideo", false);
    // A missing createdAt becomes the read time, so such a record looks newly created. lastUpdated
    // then defaults to that same value.
    record.createdAt = obj.optLong("createdAt", System.currentTimeMillis());
    record.lastUpdated = obj.optLong("lastUpdated", record.createdAt);
    record.lastError = obj.optString("lastError", null);
    record.pairTimeoutReached = obj.optBoolean("pairTimeoutReached", false);
    record.sessionFolder = obj.optString("sessionFolder", null);
    record.status = obj.optString("status", SessionStatus.WAITING_FOR_DATA.name());
    record.cancelled = obj.optBoolean("cancelled", false);
    record.cancelReason = obj.optInt("cancelReason", 0);
    return record;
  }

  public static SessionRecord fromSession(SessionRecord2 session) {
    SessionRecord record = new SessionRecord();
    record.localSessionId = session.localSessionId;
    record.backendSessionId = session.backendSessionId;
    record.hasVideo = session.hasVideo;
    record.dataReady = session.dataReady;
    record.videoReady = session.videoReady;
    record.dataFile = session.dataFile != null ? session.dataFile.getAbsolutePath() : null;
    record.videoFile = session.videoFile != null ? session.videoFile.getAbsolutePath() : null;
    record.videoEncrypted = session.videoEncrypted;
    record.uploadedData = session.uploadedData;
    record.uploadedVideo = session.uploadedVideo;
    record.createdAt = session.createdAt;
    record.lastUpdated = System.currentTimeMillis();
    record.lastError = session.lastError;
    // Recomputed from the wall clock at snapshot time. For example, createdAt 1,000, now 61,001
    // and pairTimeoutMs 60,000 gives 60,001 > 60,000, which is true. cancelled and cancelReason
    // are not set here, so they stay false and 0.
    record.pairTimeoutReached = (System.currentTimeMillis() - session.createdAt) > session.pairTimeoutMs;
    record.sessionFolder = session.sessionFolder != null ? session.sessionFolder.getAbsolutePath() : null;
    record.status = session.status != null ? session.status.name() : SessionStatus.WAITING_FOR_DATA.name();
    return record;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject obj = new JSONObject();
    obj.put("localSessionId", localSessionId);
    obj.put("backendSessionId", backendSessionId);
    obj.put("hasVideo", hasVideo);
    obj.put("dataReady", dataReady);
    obj.put("videoReady", videoReady);
    obj.put("dataFile", dataFile);
    obj.put("videoFile", videoFile);
    obj.put("videoEncrypted", videoEncrypted);
    obj.put("uploadedData", uploadedData);
    obj.put("uploadedVideo", uploadedVideo);
    obj.put("createdAt", createdAt);
    // A zero lastUpdated is written out as the current time.
    obj.put("lastUpdated", lastUpdated != 0 ? lastUpdated : System.currentTimeMillis());
    obj.put("lastError", lastError);
    obj.put("pairTimeoutReached", pairTimeoutReached);
    obj.put("sessionFolder", sessionFolder);
    obj.put("status", status != null ? status : SessionStatus.WAITING_FOR_DATA.name());
    obj.put("cancelled", cancelled);
    obj.put("cancelReason", cancelReason);
    return obj;
  }

  /**
   * Copies persisted state back onto a session. localSessionId, pairTimeoutReached, cancelled and
   * cancelReason are not applied. A null or empty backendSessionId never overwrites the session's
   * own id.
   */
  public void applyToSession(SessionRecord2 session) {
    session.hasVideo = hasVideo;
    session.dataReady = dataReady;
    session.videoReady = videoReady;
    session.createdAt = createdAt;
    session.uploadedData = uploadedData;
    session.uploadedVideo = uploadedVideo;
    session.videoEncrypted = videoEncrypted;
    session.lastError = lastError;
    if (backendSessionId != null && !backendSessionId.isEmpty()) {
      session.backendSessionId = backendSessionId;
    }
    // The folder is derived from the file paths. The video file's parent wins over the data
    // file's, and an explicit sessionFolder, applied last, wins over both.
    if (dataFile != null) {
      session.dataFile = new File(dataFile);
      if (session.dataFile.getParentFile() != null) {
        session.sessionFolder = session.dataFile.getParentFile();
      }
    }
    if (videoFile != null) {
      session.videoFile = new File(videoFile);
      if (session.videoFile.getParentFile() != null) {
        session.sessionFolder = session.videoFile.getParentFile();
      }
    }
    if (sessionFolder != null) {
      session.attachFolder(new File(sessionFolder));
    }
    // An unknown status name falls back to WAITING_FOR_DATA instead of throwing. A null status
    // leaves the session's status unchanged.
    if (status != null) {
      SessionStatus parsedStatus = null;
      try {
        parsedStatus = SessionStatus.valueOf(status);
      } catch (IllegalArgumentException e) {
        parsedStatus = SessionStatus.WAITING_FOR_DATA;
      }
      if (parsedStatus != null) {
        session.status = parsedStatus;
      }
    }
  }

  /**
   * Compares localSessionId only, so two snapshots of one session at different progress are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SessionRecord that = (SessionRecord) o;
    return Objects.equals(localSessionId, that.localSessionId);
  }

  @Override
  public int hashCode() {
    return localSessionId != null ? localSessionId.hashCode() : 0;
  }
}
