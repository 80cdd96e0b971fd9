/*
 * Stateless SessionTrigger: every TechnicalError equals every other one, hashes to 0 and prints
 * error=null.
 */
package app.session;

import androidx.annotation.NonNull;

public final class TechnicalError extends SessionTrigger {


    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof TechnicalError)) {
            return false;
        } else {
            // Compares null with null, which is always equal, so any TechnicalError reaches true.
            if(!kotlin.jvm.internal.Intrinsics.areEqual((Object)null, (Object)null)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        return 0;
    }

    @NonNull
    public final String toString() {
        return "TechnicalError(error=null)";
    }
}
