package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Decision to run stopPlan for one local session. Two actions are equal only when all three fields
 * compare equal.
 */
public final class ExecuteSessionAction extends StopDecision {

    @NonNull
    public final String localSessionId;
    @NonNull
    public final SessionCommand stopPlan;
    @Nullable
    public final StatusListener completionListener;

    public ExecuteSessionAction(@NonNull String localSessionId,
                                @NonNull SessionCommand stopPlan,
                                @Nullable StatusListener completionListener) {
        c9.l_2.e(localSessionId, "localSessionId");
        c9.l_2.e(stopPlan, "stopPlan");
        this.localSessionId = localSessionId;
        this.stopPlan = stopPlan;
        this.completionListener = completionListener;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ExecuteSessionAction)) {
            return false;
        } else {
            ExecuteSessionAction action = (ExecuteSessionAction)other;
            // The listener is part of equality, so the same session and plan with different
            // listeners are different actions.
            if(!c9.l_2.a(localSessionId, action.localSessionId)) {
                return false;
            } else if(!c9.l_2.a(stopPlan, action.stopPlan)) {
                return false;
            } else if(!c9.l_2.a(completionListener, action.completionListener)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Fields are combined in order with factor 31: (31 * id + plan) * 31 + listener. A null
        // listener adds 0.
        int hash = localSessionId.hashCode() * 31;
        hash = (hash + stopPlan.hashCode()) * 31;
        StatusListener listener = completionListener;
        return hash + (listener == null ? 0 : listener.hashCode());
    }

    @Override
    public String toString() {
        return (new StringBuilder("Execute(localSessionId=")).append(localSessionId).append(", stopPlan=").append(stopPlan).append(", completionListener=").append(completionListener).append(')').toString();
    }
}
