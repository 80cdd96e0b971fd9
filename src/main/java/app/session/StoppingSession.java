/*
 * Value object for a session that is stopping. It holds the session id, an optional backend name
 * and the stop reason, and equality, hashing and the text form all use these three fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class StoppingSession extends Locator {
    public final String sessionId;
    public final String backend;
    public final StopReason stopReason;

    /**
     * The id and reason must be non-null. The backend may be null; a null backend hashes as 0 and
     * equals only another null backend.
     */
    public StoppingSession(String stoppingSessionId, String backend, StopReason stopReason) {
        super();
        Intrinsics.checkNotNullParameter(stoppingSessionId, "stoppingSessionId");
        Intrinsics.checkNotNullParameter(stopReason, "stopReason");
        this.sessionId = stoppingSessionId;
        this.backend = backend;
        this.stopReason = stopReason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoppingSession)) {
            return false;
        }
        StoppingSession other = (StoppingSession) o;
        if (!Intrinsics.areEqual(this.sessionId, other.sessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backend, other.backend)) {
            return false;
        }
        return this.stopReason == other.stopReason;
    }

    @Override
    public final int hashCode() {
        // Combines as (id hash × 31 + backend hash) × 31 + reason hash, so equal sessions give the
        // same hash.
        int hashCode = this.sessionId.hashCode() * 31;
        String backend = this.backend;
        return this.stopReason.hashCode() + ((hashCode + (backend == null ? 0 : backend.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        // Gives text such as "Stopping(session=<id>, backend=<backend>, reason=<reason>)".
        return "Stopping(session=" + this.sessionId + ", backend=" + this.backend + ", reason=" + this.stopReason + ")";
    }
}
