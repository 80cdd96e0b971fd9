package app.session;

/**
 * The operators a session filter compares with. The order is fixed: the criteria read the
 * ordinals (EQUALS 0, NOT_EQUALS 1, BETWEEN 6, CONTAINS 7, NOT_CONTAINS 8).
 */
public enum ComparisonOperator {
    EQUALS,
    NOT_EQUALS,
    GT,
    GTEQ,
    LT,
    LTEQ,
    BETWEEN,
    CONTAINS,
    NOT_CONTAINS;

    /** The companion that parses an operator from its text; the switch map reads it. */
    public static final ComparisonOperators companion = new ComparisonOperators();
}
