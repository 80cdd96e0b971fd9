package app.session;

/** The answer to a cancel request: Success, SessionAlreadyInProgress, Skipped2 or Failure2. */
public abstract class CancelResult {
}
