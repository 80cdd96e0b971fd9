package app.session;

/** The cancel gateway's decision to skip a cancel, with the result to hand back. */
public final class SkipResult extends BaseRecord2 {
    public final CancelResult result;

    public SkipResult(CancelResult result) {
        this.result = result;
    }
}
