/*
 * Filter rule for the CONTAINS and NOT_CONTAINS operators, with precedence 5 and a shared
 * INSTANCE.
 */
package app.session;

import kotlin.collections.SetsKt;

public final class ContainsFilter extends FilterRule {
    public static final ContainsFilter INSTANCE = new ContainsFilter();

    public ContainsFilter() {
        super(SetsKt.setOf(new ComparisonOperator[]{ComparisonOperator.CONTAINS, ComparisonOperator.NOT_CONTAINS}), 5);
    }
}
