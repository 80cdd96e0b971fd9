/*
 * StopDecision value holding only a local session id and an optional StatusListener; unlike
 * ExecuteSessionAction, it carries no stop plan. Equality, hashing and toString use both fields,
 * so equal instances can serve as set members or map keys.
 */
package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.internal.Intrinsics;

public final class SkipSessionAction extends StopDecision {

    @NonNull
    public final String localSessionId;
    @Nullable
    public final StatusListener completionListener;

    public SkipSessionAction(@NonNull String localSessionId,
                             @Nullable StatusListener completionListener) {
        // A null id throws here; the listener may be null.
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        this.localSessionId = localSessionId;
        this.completionListener = completionListener;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SkipSessionAction)) {
            return false;
        } else {
            SkipSessionAction action = (SkipSessionAction) other;
            // Intrinsics.areEqual treats two null listeners as equal.
            if (!Intrinsics.areEqual(localSessionId, action.localSessionId)) {
                return false;
            } else if (!Intrinsics.areEqual(completionListener, action.completionListener)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Computes id.hashCode() * 31 plus the listener's hash, using 0 for a null listener, which
        // keeps it consistent with equals.
        int hash = localSessionId.hashCode() * 31;
        StatusListener listener = completionListener;
        return hash + (listener == null ? 0 : listener.hashCode());
    }

    @Override
    public String toString() {
        // A missing listener prints as completionListener=null.
        return "Skip(localSessionId=" + localSessionId + ", completionListener=" + completionListener + ")";
    }

}
