package app.session;

/** What a stop request comes to: run a stop plan for a session, or skip the request. */
public abstract sealed class StopDecision permits ExecuteSessionAction, SkipSessionAction {
}
