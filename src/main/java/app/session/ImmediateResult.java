/*
 * Wraps a single non-null VerificationOutcome as an AbstractMediaBase; equality, hash and text
 * form all delegate to the wrapped outcome, so two wrappers are equal exactly when their outcomes
 * are equal.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class ImmediateResult extends AbstractMediaBase {

    public final VerificationOutcome result;

    public ImmediateResult(VerificationOutcome result) {
        Intrinsics.checkNotNullParameter(result, "result");
        this.result = result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImmediateResult)) {
            return false;
        }
        return Intrinsics.areEqual(this.result, ((ImmediateResult) obj).result);
    }

    @Override
    public final int hashCode() {
        return this.result.hashCode();
    }

    @Override
    public final String toString() {
        return "Immediate(result=" + this.result + ")";
    }
}
