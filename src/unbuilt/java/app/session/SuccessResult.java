package app.session;

import c9.l_2;

public final class SuccessResult extends VerificationOutcome {

    public final SessionContext sessionContext;

    public final long startedAt;

    public final SessionEvent2 trigger;

    public SuccessResult(SessionContext sessionContext, SessionEvent2 sessionEvent2) {
        l_2.e(sessionContext, "sessionContext");
        l_2.e(sessionEvent2, "trigger");
        this.sessionContext = sessionContext;
        // startedAt comes from the wall clock at construction and takes part in equality, so two
        // results match only if built in the same millisecond.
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
        if (!l_2.a(this.sessionContext, successResult.sessionContext)) {
            return false;
        }
        if (this.startedAt != successResult.startedAt) {
            return false;
        }
        return l_2.a(this.trigger, successResult.trigger);
    }

    @Override
    public final int hashCode() {
        // Trigger hash plus (Long hash of startedAt + context hash·31)·31.
        return this.trigger.hashCode() + HashUtil.combineHash(this.startedAt, this.sessionContext.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "Success(sessionContext=" + this.sessionContext + ", startedAt=" + this.startedAt + ", trigger=" + this.trigger + ")";
    }
}
