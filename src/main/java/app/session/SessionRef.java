/*
 * Immutable reference to a session by its local id and an optional backend id. It also carries the
 * session's Locator state and an optional StopReason, and is compared, hashed and printed by all
 * four fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionRef {
    public final String localSessionId;
    public final String backendSessionId;
    public final Locator state;
    public final StopReason stopReason;

    public SessionRef(String localSessionId, String backendSessionId, Locator state, StopReason stopReason) {
        // Only localSessionId and state are checked here; backendSessionId and stopReason may be
        // null.
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        Intrinsics.checkNotNullParameter(state, "state");
        this.localSessionId = localSessionId;
        this.backendSessionId = backendSessionId;
        this.state = state;
        this.stopReason = stopReason;
    }

    @Override
    public boolean equals(Object other) {
        // areEqual treats two nulls as equal, so two refs that both lack a backend id still match;
        // stopReason is compared by reference with ==.
        return this == other || ((other instanceof SessionRef)
                && Intrinsics.areEqual(this.localSessionId, ((SessionRef) other).localSessionId)
                && Intrinsics.areEqual(this.backendSessionId, ((SessionRef) other).backendSessionId)
                && Intrinsics.areEqual(this.state, ((SessionRef) other).state)
                && this.stopReason == ((SessionRef) other).stopReason);
    }

    @Override
    public int hashCode() {
        int result = this.localSessionId.hashCode();
        // A null optional field contributes 0. A ref with no backend id and no stop reason
        // therefore hashes as ((31*L)*31 + S)*31, where L is the id hash and S the state hash.
        result = (31 * result) + (this.backendSessionId == null ? 0 : this.backendSessionId.hashCode());
        result = (31 * result) + this.state.hashCode();
        return (31 * result) + (this.stopReason == null ? 0 : this.stopReason.hashCode());
    }

    @Override
    public String toString() {
        return "SessionRef(localSessionId=" + this.localSessionId + ", backendSessionId=" + this.backendSessionId + ", state=" + this.state + ", stopReason=" + this.stopReason + ")";
    }
}
