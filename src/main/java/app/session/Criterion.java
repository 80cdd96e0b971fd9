package app.session;

public interface Criterion {
    // Returns the precedence level for the criterion
    int getKind();

    // Evaluates the criterion for the provided session context
    boolean matches(SessionMetrics context);

    FilterRule getAttribute();
}
