package app.session;

/**
 * The plan for a session stopped before its service started: nothing is uploaded, the session is
 * cleaned up and cancelled at the backend.
 */
public final class CancelledStopPlan extends SessionCommand {
    public final String localSessionId;
    public final SessionContext sessionContext;

    public CancelledStopPlan(String localSessionId, SessionContext sessionContext) {
        this.localSessionId = localSessionId;
        this.sessionContext = sessionContext;
    }

    @Override
    public String toString() {
        return "CancelledStopPlan(localSessionId=" + localSessionId + ")";
    }
}
