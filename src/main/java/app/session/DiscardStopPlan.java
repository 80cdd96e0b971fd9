package app.session;

/** The plan for a stop that finds nothing to stop: it only reports that the session was not stopped. */
public final class DiscardStopPlan extends SessionCommand {
    public final String localSessionId;

    public DiscardStopPlan(String localSessionId) {
        this.localSessionId = localSessionId;
    }

    @Override
    public String toString() {
        return "DiscardStopPlan(localSessionId=" + localSessionId + ")";
    }
}
