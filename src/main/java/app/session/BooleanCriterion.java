/*
 * Matches session metrics on the crashed flag alone, comparing isCrashed with expectedValue; the
 * constructor rejects every operator except EQUALS and NOT_EQUALS.
 */
package app.session;

import kotlin.collections.SetsKt;

public final class BooleanCriterion implements Criterion {
    public final boolean expectedValue;
    public final ComparisonOperator operator;

    public BooleanCriterion(boolean expectedValue, ComparisonOperator operator) {
        this.expectedValue = expectedValue;
        this.operator = operator;
        // Runs after both fields are set, but a rejected operator throws IllegalArgumentException
        // naming it, so no instance escapes.
        if (!SetsKt.setOf(new ComparisonOperator[]{ComparisonOperator.EQUALS, ComparisonOperator.NOT_EQUALS}).contains(operator)) {
            StringBuilder sb = new StringBuilder();
            sb.append("BooleanCriterion only supports EQUALS and NOT_EQUALS operators, got: ");
            sb.append(operator);
            throw new IllegalArgumentException(sb.toString().toString());
        }
    }

    @Override
    public final boolean matches(SessionMetrics context) {
        // Ordinal 0 tests equality and ordinal 1 inequality; any other ordinal gives false.
        int i = this.operator.ordinal();
        if (i == 0) {
            return context.isCrashed == this.expectedValue;
        }
        if (i == 1) {
            return context.isCrashed != this.expectedValue;
        }
        return false;
    }

    @Override
    public final FilterRule getAttribute() {
        return CrashedAttribute.INSTANCE;
    }

    @Override
    public final int getKind() {
        return CrashedAttribute.INSTANCE.precedence;
    }
}
