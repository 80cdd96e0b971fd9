/*
 * Value object for a skipped event, holding a reason and a non-null detail text; equality, hashing
 * and text all use both fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SkippedOutcome extends SessionEvent3 {
    public final SkipReason2 reason;
    public final String details;

    public SkippedOutcome(SkipReason2 reason, String details) {
        super();
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(details, "details");
        this.reason = reason;
        this.details = details;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SkippedOutcome)) {
            return false;
        }
        SkippedOutcome skippedOutcome = (SkippedOutcome) o;

        // Reasons are compared by reference, and details are compared with equals.
        if (this.reason != skippedOutcome.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.details, skippedOutcome.details)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields as reason*31 + details, matching the two fields equals compares.
        return this.details.hashCode() + (this.reason.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Skipped(reason=");
        sb.append(this.reason);
        sb.append(", details=");
        // Yields Skipped(reason=R, details=D), with the helper given the details and the closing
        // parenthesis.
        return StringAppendUtils.append(sb, this.details, ')');
    }
}
