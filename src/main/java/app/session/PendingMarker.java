package app.session;

/**
 * Marker type with no members; UploadManagerProvider uses it as the session repository type.
 */
public interface PendingMarker {
}
