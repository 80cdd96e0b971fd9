package app.session;

public final class ContainsFilter extends FilterRule {
    public static final ContainsFilter INSTANCE = new ContainsFilter();

    public ContainsFilter() {
        // Rule for CONTAINS and NOT_CONTAINS, with precedence 5.
        super(P8.S_2.i(new ComparisonOperator[]{ComparisonOperator.CONTAINS, ComparisonOperator.NOT_CONTAINS}), 5);
    }
}
