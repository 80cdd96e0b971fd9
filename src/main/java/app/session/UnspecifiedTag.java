package app.session;

public final class UnspecifiedTag extends ScheduleResult {
    /**
     * Shared instance; this class adds no state of its own.
     */
    public static final UnspecifiedTag INSTANCE = new UnspecifiedTag();
}
