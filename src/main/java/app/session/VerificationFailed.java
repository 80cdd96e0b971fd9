/*
 * Failure outcome for an app key, recording a required reason, an optional error message, a retry
 * flag and the wall-clock time of construction. Equality and hashing cover all five fields, so two
 * failures with identical details built in different milliseconds are not equal.
 */
package app.session;

import java.util.Objects;

/**
 * Verification failed with an error message.
 * 
 * <p>Contains detailed error information and whether the failure is retryable.
 * 
 */
public final class VerificationFailed extends VerificationOutcome {
    public final String appKey;
    public final String reason;
    public final String errorMessage;
    public final boolean retryable;
    public final long timestamp;

    public VerificationFailed(String appKey, String reason, String errorMessage, boolean retryable) {
        super();
        // The time is read before the null checks, so it is taken even when construction then
        // throws.
        long timestamp = System.currentTimeMillis();
        Objects.requireNonNull(appKey, "appKey");
        Objects.requireNonNull(reason, "reason");
        this.appKey = appKey;
        this.reason = reason;
        this.errorMessage = errorMessage;
        this.retryable = retryable;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VerificationFailed)) {
            return false;
        }
        VerificationFailed other = (VerificationFailed) o;
        if (!Objects.equals(appKey, other.appKey)) {
            return false;
        }
        if (!Objects.equals(reason, other.reason)) {
            return false;
        }
        if (!Objects.equals(errorMessage, other.errorMessage)) {
            return false;
        }
        if (retryable != other.retryable) {
            return false;
        }
        // The timestamp is the last test; matching details alone are not enough.
        return timestamp == other.timestamp;
    }

    @Override
    public final int hashCode() {
        // The hash folds appKey, reason, errorMessage (0 when null), retryable and timestamp in
        // that order, multiplying by 31 between steps.
        int result = HashCombiner.combineHash(appKey.hashCode() * 31, 31, reason);
        result = (result + (errorMessage == null ? 0 : errorMessage.hashCode())) * 31;
        result = HashHelper.combineHash(retryable, result, 31);
        return Long.hashCode(timestamp) + result;
    }

    @Override
    public final String toString() {
        return StringAppender.appendLongAndChar(new StringBuilder("VerificationFailed(appKey=").append(appKey).append(", reason=").append(reason)
                .append(", errorMessage=").append(errorMessage).append(", retryable=").append(retryable).append(", timestamp="), timestamp, ')');
    }
}
