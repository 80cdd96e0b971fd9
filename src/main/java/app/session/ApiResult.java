package app.session;

/** The answer to one file upload: ApiSuccess with the server's answer, or UploadError. */
public abstract sealed class ApiResult permits ApiSuccess, UploadError {
}
