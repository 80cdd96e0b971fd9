/*
 * Cancel result carrying a session id and a BackgroundReason, with equality, hashing and text
 * built from both fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Success extends CancelResult {
    public final String sessionId;
    public final BackgroundReason reason;

    public Success(String sessionId, BackgroundReason reason) {
        super();
        this.sessionId = sessionId;
        this.reason = reason;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Success)) {
            return false;
        } else {
            Success result = (Success)other;
            if (!Intrinsics.areEqual(this.sessionId, result.sessionId)) {
                return false;
            } else {
                // reason is compared by reference, not with equals.
                return this.reason == result.reason;
            }
        }
    }

    /**
     * Both fields are dereferenced, so hashing throws NullPointerException when either is null,
     * although equals tolerates a null sessionId.
     */
    public final int hashCode() {
        return this.sessionId.hashCode() * 31 + this.reason.hashCode();
    }

    public final String toString() {
        return "Success(sessionId=" + this.sessionId + ", reason=" + this.reason + ")";
    }
}
