package app.session;

/** A cancel asked for through the public API (cancelCurrentSession). */
public final class ApiCallTrigger extends SessionTrigger {
    public static final ApiCallTrigger INSTANCE = new ApiCallTrigger();
}
