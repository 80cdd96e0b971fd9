/*
 * A CancelEvent that always carries the fixed reason "ALREADY_CANCELLED" and the message
 * "Precondition not met", plus its creation time in milliseconds; equality, hashing and the text
 * form cover all three fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class AlreadyCancelledResult extends CancelEvent {

    public final String reason;

    public final String message;

    public final long timestamp;

    public AlreadyCancelledResult() {
        // The timestamp is taken at construction, so two instances are equal only if they were
        // built in the same millisecond.
        this.timestamp = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter("ALREADY_CANCELLED", "reason");
        this.reason = "ALREADY_CANCELLED";
        this.message = "Precondition not met";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlreadyCancelledResult)) {
            return false;
        }
        AlreadyCancelledResult alreadyCancelledResult = (AlreadyCancelledResult) obj;
        if (!Intrinsics.areEqual(this.reason, alreadyCancelledResult.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, alreadyCancelledResult.message)) {
            return false;
        }
        // Reason and message are constants here, so in practice this comparison decides equality.
        return this.timestamp == alreadyCancelledResult.timestamp;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.reason.hashCode() * 31;
        String str = this.message;
        // The result is (reasonHash*31 + messageHash)*31 + Long.hashCode(timestamp), and a null
        // message counts as 0.
        return Long.hashCode(this.timestamp) + ((iHashCode + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Skipped(reason=");
        sb.append(this.reason);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", timestamp=");
        return StringAppender.appendLongAndChar(sb, this.timestamp, ')');
    }
}
