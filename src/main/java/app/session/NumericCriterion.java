/*
 * Validates a numeric filter when it is built, then tests a SessionMetrics value against it: the
 * attribute decides which metric is read and the operator decides the comparison. Construction
 * fails fast on an unsupported attribute, an operator outside the attribute's set or the wrong
 * number of operands, so matches can index values without further checks.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Numeric comparison criterion for metadata attributes (Duration,
 * InteractionCount), evaluated inline against SessionMetrics.
 */
public final class NumericCriterion implements Criterion {
    public final FilterRule attribute;
    public final ComparisonOperator operator;
    /**
     * Holds one operand for every operator except BETWEEN, which takes a strictly increasing pair.
     */
    public final int[] values;

    public NumericCriterion(FilterRule attribute, ComparisonOperator operator, int[] values) {
        if (attribute == null) throw new NullPointerException("attribute");
        if (operator == null) throw new NullPointerException("operator");
        if (values == null) throw new NullPointerException("values");

        this.attribute = attribute;
        this.operator = operator;
        this.values = values;

        // Only these two attribute types pass; TextAttribute and any other FilterRule are rejected
        // here.
        if (!(attribute instanceof ComparisonOperators2)
                && !(attribute instanceof InteractionCountAttribute)) {
            throw new IllegalArgumentException("NumericCriterion only supports Duration and InteractionCount attributes, got: " + attribute);
        }

        // Checked after the type test, so the message lists the attribute's own supported set.
        if (!attribute.operators.contains(operator)) {
            throw new IllegalArgumentException("Operator " + operator + " is not supported for attribute " + attribute + ". Supported operators: " + attribute.operators);
        }

        switch (operator) {
            case BETWEEN:
                if (values.length != 2) {
                    throw new IllegalArgumentException("BETWEEN operator requires exactly 2 values, got: " + values.length);
                }
                // Equal bounds such as [5, 5] are rejected too, since the exclusive range check in
                // matches could never accept them.
                if (values[0] >= values[1]) {
                    throw new IllegalArgumentException("BETWEEN operator requires values[0] < values[1], got: [" + values[0] + ", " + values[1] + "]");
                }
                break;
            default:
                if (values.length != 1) {
                    throw new IllegalArgumentException("Operator " + operator + " requires exactly 1 value, got: " + values.length);
                }
                break;
        }
    }

    @Override
    public boolean matches(SessionMetrics context) {
        if (context == null) throw new NullPointerException("context");

        int actual;
        // The metric is picked by equality with the shared singletons; an attribute equal to
        // neither yields no match.
        if (Intrinsics.areEqual(attribute, ComparisonOperators2.INSTANCE)) {
            actual = context.duration;
        } else if (Intrinsics.areEqual(attribute, InteractionCountAttribute.INSTANCE)) {
            actual = context.interactionCount;
        } else {
            return false;
        }

        switch (operator) {
            case EQUALS:
                if (actual != values[0]) {
                    return false;
                }
                break;
            case NOT_EQUALS:
                if (actual == values[0]) {
                    return false;
                }
                break;
            case GT:
                if (actual <= values[0]) {
                    return false;
                }
                break;
            case GTEQ:
                if (actual < values[0]) {
                    return false;
                }
                break;
            case LT:
                if (actual >= values[0]) {
                    return false;
                }
                break;
            case LTEQ:
                if (actual > values[0]) {
                    return false;
                }
                break;
            case BETWEEN:
                // Both bounds are exclusive: for [5, 10], values 6 through 9 match while 5 and 10
                // do not.
                if (actual <= values[0] || actual >= values[1]) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public FilterRule getAttribute() {
        return attribute;
    }

    @Override
    public int getKind() {
        // The kind comes from the attribute alone, not from the operator or the values.
        return attribute.precedence;
    }
}
