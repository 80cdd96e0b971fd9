/*
 * Verification outcome for a failure, holding a required reason and trigger plus an optional
 * message and exception. It is compared and hashed over all four fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Failure extends VerificationOutcome {
    public final FailureReason reason;
    public final String message;
    public final Throwable exception;
    public final SessionEvent2 trigger;

    public Failure(FailureReason reason, String message, Throwable exception, SessionEvent2 trigger) {
        super();
        // Only reason and trigger are required; message and exception may be null and are treated
        // that way in equals, hashCode and toString.
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        this.reason = reason;
        this.message = message;
        this.exception = exception;
        this.trigger = trigger;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Failure)) {
            return false;
        }
        Failure that = (Failure) other;
        if (this.reason != that.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.exception, that.exception)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.trigger, that.trigger)) {
            return false;
        }
        return true;
    }

    /**
     * The hash folds reason, message and exception with multiplier 31, treating nulls as 0, and
     * then adds the trigger's hash. As a result, reason and trigger alone decide the hash whenever
     * both optional fields are null.
     */
    public final int hashCode() {
        int i = this.reason.hashCode() * 31;
        String str = this.message;
        int i2 = (i + (str == null ? 0 : str.hashCode())) * 31;
        Throwable th = this.exception;
        return this.trigger.hashCode() + (i2 + (th != null ? th.hashCode() : 0)) * 31;
    }

    public final String toString() {
        return "Failure(reason="
                + this.reason
                + ", message="
                + this.message
                + ", exception="
                + this.exception
                + ", trigger="
                + this.trigger
                + ")";
    }
}
