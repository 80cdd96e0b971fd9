/*
 * Immutable state value that holds the local id of an item already in progress; equality, hash
 * code and text form all depend only on that id.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class AlreadyInProgressState extends BaseRecord2 {

    /** Local id of the item already in progress. */
    public final String localId;

    public AlreadyInProgressState(String localId) {
        super();
        // A null id is rejected here, which lets hashCode call localId.hashCode() without its own
        // null check.
        Intrinsics.checkNotNullParameter(localId, "localId");
        this.localId = localId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlreadyInProgressState other)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.localId, other.localId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.localId.hashCode();
    }

    @Override
    public final String toString() {
        return StringAppendUtils.append(new StringBuilder("AlreadyInProgress(localId="), this.localId, ')');
    }
}
