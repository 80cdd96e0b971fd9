/*
 * Result of a verification that was already in progress, carrying the event that triggered it.
 * Equality, hashing and text form depend only on that trigger, so two instances with equal
 * triggers are interchangeable.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class AlreadyInProgress extends VerificationOutcome {
    public final SessionEvent2 trigger;

    public AlreadyInProgress(SessionEvent2 trigger) {
        super();
        // A null trigger throws here before the field is set, which is why hashCode can call
        // trigger.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        this.trigger = trigger;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AlreadyInProgress)) {
            return false;
        }
        AlreadyInProgress that = (AlreadyInProgress) other;
        if (!Intrinsics.areEqual(this.trigger, that.trigger)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.trigger.hashCode();
    }

    public final String toString() {
        return "AlreadyInProgress(trigger=" + this.trigger + ")";
    }
}
