package app.session;

public final class UnspecifiedTag extends Result {
    /**
     * Shared instance; this class adds no state of its own.
     */
    public static final UnspecifiedTag INSTANCE = new UnspecifiedTag();
}
