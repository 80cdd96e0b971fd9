/*
 * Checked exception that holds a primary and a fallback failure. getCause returns the primary one
 * in place of the standard cause, which the message-only super call leaves unset, and the fallback
 * failure is stored alongside it.
 */
package app.occlusion;

import kotlin.jvm.internal.Intrinsics;

public final class CaptureException extends Exception {
    private final Throwable cause;
    private final Throwable fallbackError;
    private final Throwable primaryError;

    public CaptureException(String message, Throwable primaryError, Throwable fallbackError) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(primaryError, "primaryError");
        Intrinsics.checkNotNullParameter(fallbackError, "fallbackError");
        this.primaryError = primaryError;
        this.fallbackError = fallbackError;
        this.cause = primaryError;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
