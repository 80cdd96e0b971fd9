package app.session;

/** Outcome of RecordingEligibilityChecker: allowed, or the first reason that failed. */
public final class GateResult {
    public final boolean allowed;
    public final SkipReason2 reason;

    public GateResult() {
        this.allowed = true;
        this.reason = null;
    }

    public GateResult(SkipReason2 reason) {
        this.allowed = false;
        this.reason = reason;
    }
}
