package app.session;

/** What kind of failure an UploadError is. */
public enum ErrorType {
    CONFIG,
    VALIDATION,
    SERVER,
    CLIENT,
    NETWORK,
    UNKNOWN
}
