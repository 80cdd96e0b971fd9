/*
 * Immutable value pairing a triggering event and its type text with an app key, an optional
 * verification context, a local session id and a queued flag. Equality and hashing cover all six
 * fields, and so does the text form, which is labelled RunVerification.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class VerificationRequest extends AbstractMediaBase {

    public final String appKey;
    public final boolean queued;
    public final String localSessionId;
    public final VerificationContext verificationContext;
    public final String triggerType;
    public final SessionEvent2 trigger;

    public VerificationRequest(
        SessionEvent2 trigger,
        String triggerType,
        String appKey,
        VerificationContext verificationContext,
        String localSessionId,
        boolean queued
    ) {
        super();
        // Only verificationContext may be null. The other reference arguments are null-checked
        // before any field is set.
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        Intrinsics.checkNotNullParameter(triggerType, "triggerType");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");

        this.trigger = trigger;
        this.triggerType = triggerType;
        this.appKey = appKey;
        this.verificationContext = verificationContext;
        this.localSessionId = localSessionId;
        this.queued = queued;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof VerificationRequest)) return false;
        VerificationRequest that = (VerificationRequest) other;

        // Fields are compared in the same order that hashCode folds them, and areEqual treats two
        // null contexts as equal.
        if (!Intrinsics.areEqual(this.trigger, that.trigger)) return false;
        if (!Intrinsics.areEqual(this.triggerType, that.triggerType)) return false;
        if (!Intrinsics.areEqual(this.appKey, that.appKey)) return false;
        if (!Intrinsics.areEqual(this.verificationContext, that.verificationContext)) return false;
        if (!Intrinsics.areEqual(this.localSessionId, that.localSessionId)) return false;
        if (this.queued != that.queued) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding the next field's hash. A null context
        // contributes 0, so a request without a context can still be hashed.
        int result = trigger.hashCode();
        result = result * 31 + triggerType.hashCode();
        result = result * 31 + appKey.hashCode();
        
        VerificationContext ctx = verificationContext;
        result = result * 31 + (ctx != null ? ctx.hashCode() : 0);
        
        result = result * 31 + localSessionId.hashCode();
        // Boolean.hashCode gives true and false two fixed, distinct values, so the queued flag
        // changes the hash.
        result = result * 31 + Boolean.hashCode(queued);
        return result;
    }

    @Override
    public String toString() {
        return "RunVerification("
            + "trigger=" + trigger
            + ", triggerType=" + triggerType
            + ", appKey=" + appKey
            + ", verificationContext=" + verificationContext
            + ", localSessionId=" + localSessionId
            + ", queued=" + queued
            + ')';
    }
}
