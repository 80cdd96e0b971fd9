/*
 * Failure whose reason is always "Session ID is blank". The reason is not stored, so every
 * instance equals every other one and all share one constant hash code.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidInputFailure extends BaseModel {
    public InvalidInputFailure() {
        super();
        String reason = "Session ID is blank";
        Intrinsics.checkNotNullParameter(reason, "reason");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InvalidInputFailure)) {
            return false;
        }

        ((InvalidInputFailure) obj).getClass();
        // Both sides are the same literal, so this is always true.
        return Intrinsics.areEqual("Session ID is blank", "Session ID is blank");
    }

    @Override
    public final int hashCode() {
        return -2054335079;
    }

    @Override
    public final String toString() {
        return "InvalidInput(reason=Session ID is blank)";
    }
}
