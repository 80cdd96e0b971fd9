package app.session;

/**
 * What asked for a cancel: the public API (ApiCallTrigger), a session filter (EmptyState), the app
 * already being in the background (FreeBox) or a technical fault (TechnicalError).
 */
public abstract sealed class SessionTrigger permits ApiCallTrigger, EmptyState, FreeBox, TechnicalError {
}
