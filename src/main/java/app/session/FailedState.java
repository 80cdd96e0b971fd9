/*
 * Immutable failure state that pairs a required error code with an optional message; equality,
 * hashing and text form cover both fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Failed state with a reason and an optional message.
 */
public final class FailedState extends Locator {

    public final ErrorCode reason;

    public final String message;

    public FailedState(ErrorCode reason, String message) {
        super();
        // Only reason is null-checked, because message may be null; equals compares it null-safely
        // and hashCode handles the null case.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedState other)) {
            return false;
        }
        if (this.reason != other.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int m = this.reason.hashCode() * 31;
        String str = this.message;
        // A null message contributes 0, so a state with no message hashes to reason.hashCode() *
        // 31.
        if (str == null) {
            return m;
        }
        return str.hashCode() + m;
    }

    @Override
    public final String toString() {
        return StringAppendUtils.append(new StringBuilder("Failed(reason=").append(this.reason).append(", message="), this.message, ')');
    }
}
