/*
 * SessionAction wrapping a single SessionContext; equality and hashing delegate entirely to that
 * context.
 */
package app.session;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Intrinsics;

public final class StoppingSession2 extends SessionAction {


    @NonNull
    public final SessionContext context;

    public StoppingSession2(@NonNull SessionContext context) {
        // A null context throws at construction.
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof StoppingSession2)) {
            return false;
        } else {
            StoppingSession2 stopping = (StoppingSession2)other;
            if(!Intrinsics.areEqual(context, stopping.context)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        return context.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the context's localSessionId, so two unequal instances can print the same
        // text.
        return "Stopping(session="+context.localSessionId+')';
    }

}
