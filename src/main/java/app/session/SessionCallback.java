package app.session;

/**
 * Receives either a success response or an upload error for a request.
 */
public interface SessionCallback {
    void onSuccess(ApiSuccess response);
    void onFailure(UploadError error);
}
