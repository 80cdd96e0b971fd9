/*
 * Cancel event describing a failed session, with optional local and backend ids, a background
 * reason and an error text. Every constructed instance starts with zero retries, is marked
 * retryable and is stamped with the current wall-clock time. Equality, hashing and toString cover
 * all seven fields, including that timestamp.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class FailedSession extends CancelEvent {
    public final String localSessionId;
    public final String backendSessionId;
    public final BackgroundReason reason;
    public final String error;
    public final int retryCount;
    public final boolean retryable;
    public final long timestamp;

    public FailedSession(
            String localSessionId,
            String backendSessionId,
            BackgroundReason reason,
            String error) {
        super();
        // The timestamp is taken at construction, so two failures built in different milliseconds
        // never compare equal even when every other field matches.
        long now = System.currentTimeMillis();
        // None of the four arguments is null-checked; equals, hashCode and toString all tolerate
        // null values.
        this.localSessionId = localSessionId;
        this.backendSessionId = backendSessionId;
        this.reason = reason;
        this.error = error;
        this.retryCount = 0;
        this.retryable = true;
        this.timestamp = now;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FailedSession)) {
            return false;
        }
        FailedSession that = (FailedSession) other;
        if (!Intrinsics.areEqual(this.localSessionId, that.localSessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backendSessionId, that.backendSessionId)) {
            return false;
        }
        if (this.reason != that.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, that.error)) {
            return false;
        }
        if (this.retryCount != that.retryCount) {
            return false;
        }
        if (this.retryable != that.retryable) {
            return false;
        }
        return this.timestamp == that.timestamp;
    }

    /**
     * This uses the usual 31-multiplier chain, with a null field contributing 0. HashHelper folds
     * in retryable as (Boolean.hashCode(retryable) + base) * 31, and Long.hashCode(timestamp) is
     * added last without a further multiply.
     */
    public final int hashCode() {
        String str = this.localSessionId;
        int i = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.backendSessionId;
        int i2 = (i + (str2 == null ? 0 : str2.hashCode())) * 31;
        BackgroundReason backgroundReason = this.reason;
        int i3 = (i2 + (backgroundReason == null ? 0 : backgroundReason.hashCode())) * 31;
        String str3 = this.error;
        int i4 = (i3 + (str3 != null ? str3.hashCode() : 0)) * 31;
        return Long.hashCode(this.timestamp)
                + HashHelper.combineHash(
                        this.retryable,
                        HashUtils.combineHash(this.retryCount, i4, 31),
                        31);
    }

    public final String toString() {
        StringBuilder sb =
                new StringBuilder("Failed(localSessionId=")
                        .append(this.localSessionId)
                        .append(", backendSessionId=")
                        .append(this.backendSessionId)
                        .append(", reason=")
                        .append(this.reason)
                        .append(", error=")
                        .append(this.error)
                        .append(", retryCount=")
                        .append(this.retryCount)
                        .append(", retryable=")
                        .append(this.retryable)
                        .append(", timestamp=");
        // The text opens with "Failed(" and ends with the timestamp followed by ')'.
        return StringAppender.appendLongAndChar(sb, this.timestamp, ')');
    }
}
