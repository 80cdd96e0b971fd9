/*
 * Immutable event holding a local session id, an optional backend id, a reason, a duration in
 * milliseconds and the wall-clock time of construction. Its equals, hashCode and toString are
 * value-style and cover all five fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionSucceeded extends CancelEvent {

    public final long timestamp;
    public final String backendSessionId;
    public final long durationMs;
    public final BackgroundReason reason;
    public final String localSessionId;

    public SessionSucceeded(
        String localSessionId,
        String backendSessionId,
        BackgroundReason reason,
        long durationMs
    ) {
        super();
        // The timestamp is taken inside the constructor, and equals compares it. Two events built
        // from identical arguments in different milliseconds are therefore not equal.
        long timestamp = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.localSessionId = localSessionId;
        // backendSessionId is not null-checked, so it may be null; equals and hashCode both handle
        // that case.
        this.backendSessionId = backendSessionId;
        this.reason = reason;
        this.durationMs = durationMs;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionSucceeded)) return false;
        SessionSucceeded that = (SessionSucceeded) other;
        
        if (!Intrinsics.areEqual(this.localSessionId, that.localSessionId)) return false;
        if (!Intrinsics.areEqual(this.backendSessionId, that.backendSessionId)) return false;
        if (this.reason != that.reason) return false;
        if (this.durationMs != that.durationMs) return false;
        if (this.timestamp != that.timestamp) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order equals compares them, with multiplier 31, so equal
        // events give equal hashes. Each long is folded by xoring its high half with its low half.
        int result = localSessionId.hashCode();
        
        // backendSessionId may be null
        String bId = backendSessionId;
        result = result * 31 + (bId != null ? bId.hashCode() : 0);
        
        result = result * 31 + reason.hashCode();
        
        // Long.hashCode() logic
        result = result * 31 + (int) (durationMs ^ (durationMs >>> 32));
        result = result * 31 + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Succeeded("
            + "localSessionId=" + localSessionId
            + ", backendSessionId=" + backendSessionId
            + ", reason=" + reason
            + ", durationMs=" + durationMs
            + ", timestamp=" + timestamp
            + ')';
    }
}
