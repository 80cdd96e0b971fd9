/*
 * A cancellation outcome meaning the cancel was skipped, always with reason ALREADY_CANCELLED. All
 * instances are equal to one another and share one hash code.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Skipped2 extends CancelResult {

    public Skipped2() {
        super();
        // The reason is fixed and checked but not stored; hashCode and toString read the constant
        // directly.
        CancelError reason = CancelError.ALREADY_CANCELLED;
        Intrinsics.checkNotNullParameter(reason, "reason");
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Skipped2)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return CancelError.ALREADY_CANCELLED.hashCode();
    }

    @Override
    public final String toString() {
        return "Skipped(reason=" + CancelError.ALREADY_CANCELLED + ")";
    }
}
