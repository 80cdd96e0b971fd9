package app.session;

import java.util.Collections;
import java.util.Map;

/**
 * A failed file upload: the HTTP code when there was an answer, a message, its kind, whether a
 * retry may help, and what the server sent back.
 */
public final class UploadError extends ApiResult {
    public final Integer responseCode;
    public final String message;
    public final ErrorType errorType;
    public final boolean retryable;
    public final Throwable cause;
    public final String responseBody;
    public final Map<String, String> headers;
    public final String url;

    public UploadError(Integer responseCode, String message, ErrorType errorType, boolean retryable, Throwable cause,
            String responseBody, Map<String, String> headers, String url) {
        this.responseCode = responseCode;
        this.message = message != null ? message : "";
        this.errorType = errorType;
        this.retryable = retryable;
        this.cause = cause;
        this.responseBody = responseBody;
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.url = url;
    }

    /**
     * The same, where each set bit of {@code defaults} (16 cause, 32 responseBody, 64 headers,
     * 128 url) leaves that argument at its default.
     */
    public UploadError(Integer responseCode, String message, ErrorType errorType, boolean retryable, Throwable cause,
            String responseBody, Map<String, String> headers, String url, int defaults) {
        this(responseCode, message, errorType, retryable, (defaults & 16) != 0 ? null : cause,
                (defaults & 32) != 0 ? null : responseBody, (defaults & 64) != 0 ? null : headers,
                (defaults & 128) != 0 ? null : url);
    }

    @Override
    public String toString() {
        return "UploadError(responseCode=" + responseCode + ", message=" + message + ", errorType=" + errorType
                + ", retryable=" + retryable + ", url=" + url + ")";
    }
}
