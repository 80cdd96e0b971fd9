/*
 * CancelResult that carries the id of a session already in progress. The id is required to be
 * non-null, and equality, hashing and the AlreadyInProgress(sessionId=...) text all depend on it
 * alone.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionAlreadyInProgress extends CancelResult {
    public final String sessionId;

    public SessionAlreadyInProgress(String sessionId) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionAlreadyInProgress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sessionId, ((SessionAlreadyInProgress) obj).sessionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal ids give equal hashes; adding 0 leaves the string hash unchanged.
        return this.sessionId.hashCode() + 0;
    }

    @Override
    public final String toString() {
        return StringAppendUtils.append(new StringBuilder("AlreadyInProgress(sessionId="), this.sessionId, ')');
    }
}
