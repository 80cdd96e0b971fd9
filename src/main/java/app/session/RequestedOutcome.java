/*
 * Immutable SessionOutcome that records a local session id, a reason code and an epoch value, and
 * compares instances by value.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class RequestedOutcome extends SessionOutcome {
    public final String localSessionId;
    public final int reasonCode;
    public final long requestedAtEpoch;

    public RequestedOutcome(String localSessionId, int reasonCode, long requestedAtEpoch) {
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        this.localSessionId = localSessionId;
        this.reasonCode = reasonCode;
        this.requestedAtEpoch = requestedAtEpoch;
    }

    @Override
    public boolean equals(Object other) {
        // Two outcomes are equal only when all three fields match; the id can never be null
        // because the constructor checks it.
        return this == other || ((other instanceof RequestedOutcome)
                && Intrinsics.areEqual(this.localSessionId, ((RequestedOutcome) other).localSessionId)
                && this.reasonCode == ((RequestedOutcome) other).reasonCode
                && this.requestedAtEpoch == ((RequestedOutcome) other).requestedAtEpoch);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold. With id hash h, reasonCode 2 and epoch 5 the result is
        // (31*h + 2)*31 + 5, because Long.hashCode of a small non-negative long is the value
        // itself.
        int result = this.localSessionId.hashCode();
        result = (31 * result) + this.reasonCode;
        return (31 * result) + Long.hashCode(this.requestedAtEpoch);
    }

    @Override
    public String toString() {
        return "Requested(localSessionId=" + this.localSessionId + ", reasonCode=" + this.reasonCode + ", requestedAtEpoch=" + this.requestedAtEpoch + ')';
    }
}
