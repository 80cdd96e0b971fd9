/*
 * Value type recording the session id for which verification succeeded but no upload tokens were
 * issued, together with a fixed explanation. Equality, hashing and toString are all written by
 * hand.
 */
package app.session;

/**
 * Backend accepted verification but did not issue upload tokens.
 */
public final class NoTokensAvailable extends BaseModel {
    public final String sessionId;
    private final String reason;

    public NoTokensAvailable(String sessionId) {
        // Every instance gets this same reason text, so in practice two instances differ only by
        // sessionId.
        String reason = "Backend verification succeeded but did not provide upload tokens (session may be too old or rejected by policy)";
        // A null sessionId throws NullPointerException before any field is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NoTokensAvailable)) {
            return false;
        }
        NoTokensAvailable that = (NoTokensAvailable) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(sessionId, that.sessionId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(reason, that.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Only sessionId varies the hash. Leaving out reason still keeps the hashes of equal
        // objects equal, because reason is identical for every instance.
        return this.sessionId.hashCode() * 31 - 453117421;
    }

    @Override
    public final String toString() {
        return "NoTokensAvailable(sessionId=" + this.sessionId + ", reason=" + this.reason + ")";
    }
}
