/*
 * A VerificationOutcome for a skipped verification, holding a reason, an optional message, the
 * triggering event and an optional session context; equality, hash and text form cover all four.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SkippedResult extends VerificationOutcome {

    public final SkipReason reason;

    public final String message;

    public final SessionEvent2 trigger;

    public final SessionContext sessionContext;

    /**
     * The reason and trigger must be non-null; the message and session context may be null.
     */
    public SkippedResult(SkipReason reason, String str, SessionEvent2 trigger, SessionContext sessionContext) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        this.reason = reason;
        this.message = str;
        this.trigger = trigger;
        this.sessionContext = sessionContext;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SkippedResult)) {
            return false;
        }
        SkippedResult skippedResult = (SkippedResult) obj;
        // Reasons are compared by reference; the other fields use null-aware equality, so two null
        // messages or two null contexts match.
        if (this.reason != skippedResult.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, skippedResult.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.trigger, skippedResult.trigger)) {
            return false;
        }
        return Intrinsics.areEqual(this.sessionContext, skippedResult.sessionContext);
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.reason.hashCode() * 31;
        String str = this.message;
        // A 31-multiplier chain over reason, message, trigger and context, in which a null message
        // or a null context adds 0.
        int iHashCode2 = (this.trigger.hashCode() + ((iHashCode + (str == null ? 0 : str.hashCode())) * 31)) * 31;
        SessionContext sessionContext = this.sessionContext;
        return iHashCode2 + (sessionContext != null ? sessionContext.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Skipped(reason=" + this.reason + ", message=" + this.message + ", trigger=" + this.trigger + ", sessionContext=" + this.sessionContext + ")";
    }
}
