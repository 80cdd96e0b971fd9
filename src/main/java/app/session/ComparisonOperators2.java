/*
 * Shared FilterRule instance built over all seven comparison operators, from the equality and
 * ordering tests to BETWEEN, together with the value 2.
 */
package app.session;

import kotlin.collections.SetsKt;

public final class ComparisonOperators2 extends FilterRule {
    public static final ComparisonOperators2 INSTANCE = new ComparisonOperators2();

    public ComparisonOperators2() {
        super(SetsKt.setOf(new ComparisonOperator[]{ComparisonOperator.EQUALS, ComparisonOperator.NOT_EQUALS, ComparisonOperator.GT, ComparisonOperator.GTEQ, ComparisonOperator.LT, ComparisonOperator.LTEQ, ComparisonOperator.BETWEEN}), 2);
    }
}
