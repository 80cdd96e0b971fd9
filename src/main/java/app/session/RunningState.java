/*
 * Wraps a SessionContext as a Locator state. Two instances are equal when Intrinsics.areEqual
 * finds their sessions equal, the hash is the session's hash, and the text is "Running(session="
 * followed by the session's localSessionId and ")".
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class RunningState extends Locator {
    public final SessionContext session;

    public RunningState(SessionContext sessionContext) {
        super();
        this.session = sessionContext;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RunningState)) {
            return false;
        }
        return Intrinsics.areEqual(this.session, ((RunningState) obj).session);
    }

    @Override
    public int hashCode() {
        return this.session.hashCode();
    }

    @Override
    public String toString() {
        // For a localSessionId of "abc", this builds "Running(session=abc)".
        StringBuilder sb = new StringBuilder("Running(session=");
        String sessionId = this.session.localSessionId;
        sb.append(sessionId);
        sb.append(')');
        return sb.toString();
    }
}
