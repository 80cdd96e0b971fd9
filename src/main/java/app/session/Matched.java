/*
 * Session result recording the criterion that matched, with equality and hashing based only on
 * that criterion.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Matched extends SessionBase {
    public final Criterion criterion;

    public Matched(Criterion criterion) {
        super();
        Intrinsics.checkNotNullParameter(criterion, "criterion");
        this.criterion = criterion;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Matched)) {
            return false;
        }
        Matched that = (Matched) other;
        if (!Intrinsics.areEqual(this.criterion, that.criterion)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.criterion.hashCode();
    }

    /**
     * The text form labels this result "Success(", not by the class name, which matters when
     * searching logs for it.
     */
    public final String toString() {
        return "Success(criterion=" + this.criterion + ")";
    }
}
