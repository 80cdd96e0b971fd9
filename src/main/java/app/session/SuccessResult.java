/*
 * A VerificationOutcome that records a successful verification: the non-null session context and
 * trigger, plus the creation time in milliseconds; equality, hash and text form cover all three.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SuccessResult extends VerificationOutcome {

    public final SessionContext sessionContext;

    public final long startedAt;

    public final SessionEvent2 trigger;

    public SuccessResult(SessionContext sessionContext, SessionEvent2 sessionEvent2) {
        Intrinsics.checkNotNullParameter(sessionContext, "sessionContext");
        Intrinsics.checkNotNullParameter(sessionEvent2, "trigger");
        this.sessionContext = sessionContext;
        // The start time is read at construction, so results built from the same context and
        // trigger in different milliseconds are not equal.
        this.startedAt = System.currentTimeMillis();
        this.trigger = sessionEvent2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SuccessResult)) {
            return false;
        }
        SuccessResult successResult = (SuccessResult) obj;
        if (!Intrinsics.areEqual(this.sessionContext, successResult.sessionContext)) {
            return false;
        }
        if (this.startedAt != successResult.startedAt) {
            return false;
        }
        return Intrinsics.areEqual(this.trigger, successResult.trigger);
    }

    @Override
    public final int hashCode() {
        // Computes (Long.hashCode(startedAt) + contextHash*31)*31 through HashUtil.combineHash,
        // then adds the trigger's hash.
        return this.trigger.hashCode() + HashUtil.combineHash(this.startedAt, this.sessionContext.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "Success(sessionContext=" + this.sessionContext + ", startedAt=" + this.startedAt + ", trigger=" + this.trigger + ")";
    }
}
