/*
 * Session result recording why a session was skipped, compared and hashed by its required reason
 * text alone.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Skipped extends SessionBase {
    public final String reason;

    public Skipped(String reason) {
        super();
        // Rejecting a null reason here lets hashCode call reason.hashCode() directly.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Skipped)) {
            return false;
        }
        Skipped that = (Skipped) other;
        if (!Intrinsics.areEqual(this.reason, that.reason)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Skipped(reason=");
        return StringAppendUtils.append(sb, this.reason, ')');
    }
}
