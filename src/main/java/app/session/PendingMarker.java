package app.session;

/**
 * The session repository type (UploadManagerProvider uses it): session data, properties and activity data.
 */
public interface PendingMarker {
    void clearSessionData();

    void setActivityData(ActivityData data);

    void setSessionProperty(String key, Object value);

    com.uxcam.datamodel.SessionData getSessionData();

    void setUserProperty(String key, Object value);
}
