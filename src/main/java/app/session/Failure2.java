/*
 * A cancellation outcome that carries a non-null error message. Equality, hashing and the text
 * form all depend only on that message.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Failure2 extends CancelResult {

    public final String error;

    public Failure2(String error) {
        super();
        // Null is rejected here, so hashCode, which calls error.hashCode(), cannot throw.
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Failure2)) {
            return false;
        }
        Failure2 that = (Failure2)other;
        if (!Intrinsics.areEqual(this.error, that.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.error.hashCode();
    }

    @Override
    public final String toString() {
        // Produces text such as Failure(error=timeout).
        return StringAppendUtils.append(
    new StringBuilder("Failure(error="), this.error, ')');
    }
}
