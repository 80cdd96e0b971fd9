package app.session;

import org.json.JSONObject;

/**
 * One form upload as ModularFileUploader sends it: the part's content type, the form fields, the
 * target address and the status code the target answers with on success (may be empty).
 */
public final class UploadPayload {
    public final String contentType;
    public final JSONObject body;
    public final String url;
    public final String successActionStatus;

    public UploadPayload(String contentType, JSONObject body, String url, String successActionStatus) {
        this.contentType = contentType;
        this.body = body;
        this.url = url;
        this.successActionStatus = successActionStatus;
    }
}
