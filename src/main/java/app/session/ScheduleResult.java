package app.session;

/**
 * The answer of an upload scheduler: UnspecifiedTag when the upload was scheduled, FailureResult2
 * with the cause when it was not.
 */
public abstract sealed class ScheduleResult permits UnspecifiedTag, FailureResult2 {
}
