/*
 * Immutable StopDecision value holding a local session id, the SessionCommand stopPlan and an
 * optional StatusListener. equals, hashCode and toString all use these three fields in data-class
 * style, so two instances with the same id, plan and listener are interchangeable as map keys or
 * in sets.
 */
package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.internal.Intrinsics;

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
        // A null id or plan throws here, before any field is assigned; only the listener may be
        // null.
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        Intrinsics.checkNotNullParameter(stopPlan, "stopPlan");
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
            // Fields are compared in order, and the first mismatch returns false.
            // Intrinsics.areEqual treats two nulls as equal, which matters only for
            // completionListener.
            if(!Intrinsics.areEqual(localSessionId, action.localSessionId)) {
                return false;
            } else if(!Intrinsics.areEqual(stopPlan, action.stopPlan)) {
                return false;
            } else if(!Intrinsics.areEqual(completionListener, action.completionListener)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, giving (id * 31 + plan) * 31 + listener. A null
        // listener adds 0, so instances that are equal always hash alike.
        int hash = localSessionId.hashCode() * 31;
        hash = (hash + stopPlan.hashCode()) * 31;
        StatusListener listener = completionListener;
        return hash + (listener == null ? 0 : listener.hashCode());
    }

    @Override
    public String toString() {
        // With no listener this prints, for example, Execute(localSessionId=abc, stopPlan=...,
        // completionListener=null).
        return (new StringBuilder("Execute(localSessionId=")).append(localSessionId).append(", stopPlan=").append(stopPlan).append(", completionListener=").append(completionListener).append(')').toString();
    }
}
