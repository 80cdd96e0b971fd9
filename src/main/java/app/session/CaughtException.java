/*
 * Immutable value record of a caught exception: its name, reason text and captured call stack,
 * with equality, hashing and text form all derived from those three fields.
 */
package app.session;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class CaughtException {
    public final List callStack;
    public final String name;
    public final String reason;

    /**
     * All three arguments must be non-null; the call-stack list is stored as the same object that
     * was passed in.
     */
    public CaughtException(String name, String reason, ArrayList callStack) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(callStack, "callStack");
        this.name = name;
        this.reason = reason;
        this.callStack = callStack;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CaughtException)) {
            return false;
        }
        CaughtException caughtException = (CaughtException) obj;
        return Intrinsics.areEqual(this.name, caughtException.name) && Intrinsics.areEqual(this.reason, caughtException.reason) && Intrinsics.areEqual(this.callStack, caughtException.callStack);
    }

    @Override
    public final int hashCode() {
        // Folds the reason into the name's hash through HashCombiner, then adds the call stack's
        // hash, so records that are equal by equals also hash alike.
        return this.callStack.hashCode() + HashCombiner.combineHash(this.name.hashCode() * 31, 31, this.reason);
    }

    @Override
    public final String toString() {
        return "CaughtException(name=" + this.name + ", reason=" + this.reason + ", callStack=" + this.callStack + ")";
    }
}
