/*
 * Failure variant of ScheduleResult that wraps a required Exception and bases equality, hashing
 * and text on it.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class FailureResult2 extends ScheduleResult {
    public final Exception cause;

    public FailureResult2(Exception exception) {
        super();
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.cause = exception;
    }

    @Override
    public boolean equals(Object other) {
        // Throwable keeps identity equality, so two failures match only when they wrap the same
        // exception, unless that exception type overrides equals.
        return this == other || ((other instanceof FailureResult2)
                && Intrinsics.areEqual(this.cause, ((FailureResult2) other).cause));
    }

    @Override
    public int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(exception=" + this.cause + ')';
    }
}
