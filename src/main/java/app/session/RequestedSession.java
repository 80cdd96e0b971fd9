/*
 * Cancel event for a requested session, holding a required local id, reason and trigger plus a
 * creation timestamp. All four fields take part in equality and hashing.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class RequestedSession extends CancelEvent {
    public final String localSessionId;
    public final BackgroundReason reason;
    public final SessionTrigger trigger;
    public final long timestamp;

    public RequestedSession(String localSessionId, BackgroundReason reason, SessionTrigger trigger) {
        super();
        // The wall-clock time is read before the null checks. A null argument still throws, and
        // the timestamp of any built instance is its construction time.
        long now = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        this.localSessionId = localSessionId;
        this.reason = reason;
        this.trigger = trigger;
        this.timestamp = now;
    }

    /**
     * Because the timestamp is compared, two requests with identical arguments created in
     * different milliseconds are unequal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestedSession)) {
            return false;
        }
        RequestedSession that = (RequestedSession) other;
        if (!Intrinsics.areEqual(this.localSessionId, that.localSessionId)) {
            return false;
        }
        if (this.reason != that.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.trigger, that.trigger)) {
            return false;
        }
        return this.timestamp == that.timestamp;
    }

    /**
     * The hash expands to ((id * 31 + reason) * 31 + trigger) * 31 + Long.hashCode(timestamp), so
     * every field shifts the result.
     */
    public final int hashCode() {
        return Long.hashCode(this.timestamp)
                + ((this.trigger.hashCode() + ((this.reason.hashCode()
                                + (this.localSessionId.hashCode() * 31))
                                * 31))
                        * 31);
    }

    public final String toString() {
        StringBuilder sb =
                new StringBuilder("Requested(localSessionId=")
                        .append(this.localSessionId)
                        .append(", reason=")
                        .append(this.reason)
                        .append(", trigger=")
                        .append(this.trigger)
                        .append(", timestamp=");
        return StringAppender.appendLongAndChar(sb, this.timestamp, ')');
    }
}
