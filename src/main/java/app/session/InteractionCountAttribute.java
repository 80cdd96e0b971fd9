package app.session;

import kotlin.collections.SetsKt;

/**
 * Interaction count attribute: numeric comparison (EQUALS, GT, LT, BETWEEN, etc.
 * with integer operand). Data source: SessionMetrics.interactionCount.
 */
public final class InteractionCountAttribute extends FilterRule {

    public static final InteractionCountAttribute INSTANCE = new InteractionCountAttribute();

    public InteractionCountAttribute() {
        // These operators match the cases NumericCriterion evaluates for integer operands.
        super(SetsKt.setOf(new ComparisonOperator[]{
            ComparisonOperator.EQUALS,
            ComparisonOperator.NOT_EQUALS,
            ComparisonOperator.GT,
            ComparisonOperator.GTEQ,
            ComparisonOperator.LT,
            ComparisonOperator.LTEQ,
            ComparisonOperator.BETWEEN
        }), 1);
    }
}
