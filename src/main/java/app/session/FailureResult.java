/*
 * An OperationResult for a failed operation, holding an error code, an optional message, a
 * retryable flag, an optional retry delay and an optional cause; equality, hashing and the text
 * form cover all five fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class FailureResult extends OperationResult {

    public final ErrorCode reason;

    public final String message;

    public final boolean retryable;

    public final Integer retryAfterSeconds;

    public final Throwable exception;

    /**
     * The reason must be non-null and the message may be null. In the last argument, bit value 4
     * makes retryable true and 16 makes exception null, whatever z and th hold: with i = 20 both
     * defaults apply, and with i = 0 both arguments are used as passed.
     */
    public FailureResult(ErrorCode reason, String str, boolean z, Throwable th, int i) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        // Bits of i select default values for the optional arguments
        boolean retryable = (i & 4) != 0 ? true : z;
        Throwable exception = (i & 16) != 0 ? null : th;
        this.reason = reason;
        this.message = str;
        this.retryable = retryable;
        // This constructor takes no retry delay, so the field is null for instances built here.
        this.retryAfterSeconds = null;
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailureResult)) {
            return false;
        }
        FailureResult failureResult = (FailureResult) obj;
        // Error codes are compared by reference; the remaining fields use null-aware equality.
        if (this.reason != failureResult.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, failureResult.message)) {
            return false;
        }
        if (this.retryable != failureResult.retryable) {
            return false;
        }
        if (!Intrinsics.areEqual(this.retryAfterSeconds, failureResult.retryAfterSeconds)) {
            return false;
        }
        return Intrinsics.areEqual(this.exception, failureResult.exception);
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.reason.hashCode() * 31;
        String str = this.message;
        // The running hash is multiplied by 31 before each field is added; the retryable flag is
        // folded in through HashHelper.combineHash, and a null message, delay or exception each
        // add 0.
        int iCombineHash = HashHelper.combineHash(this.retryable, (iHashCode + (str == null ? 0 : str.hashCode())) * 31, 31);
        Integer num = this.retryAfterSeconds;
        int iHashCode2 = (iCombineHash + (num == null ? 0 : num.hashCode())) * 31;
        Throwable th = this.exception;
        return iHashCode2 + (th != null ? th.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Failure(reason=" + this.reason + ", message=" + this.message + ", retryable=" + this.retryable + ", retryAfterSeconds=" + this.retryAfterSeconds + ", exception=" + this.exception + ")";
    }
}
