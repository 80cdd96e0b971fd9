package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Upload failure that always has a non-null message plus a cause.
 */
public final class UploadException extends Exception {
    public UploadException(String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
