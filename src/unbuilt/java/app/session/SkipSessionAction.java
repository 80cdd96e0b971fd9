package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Decision that carries no stop plan. Equality covers the session id and the listener.
 */
public final class SkipSessionAction extends StopDecision {

    @NonNull
    public final String localSessionId;
    @Nullable
    public final StatusListener completionListener;

    public SkipSessionAction(@NonNull String localSessionId,
                             @Nullable StatusListener completionListener) {
        c9.l_2.e(localSessionId, "localSessionId");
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
            if (!c9.l_2.a(localSessionId, action.localSessionId)) {
                return false;
            } else if (!c9.l_2.a(completionListener, action.completionListener)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Computed as 31 * id + listener, with a null listener adding 0.
        int hash = localSessionId.hashCode() * 31;
        StatusListener listener = completionListener;
        return hash + (listener == null ? 0 : listener.hashCode());
    }

    @Override
    public String toString() {
        return "Skip(localSessionId=" + localSessionId + ", completionListener=" + completionListener + ")";
    }

}
