/*
 * Declares a filter attribute limited to CONTAINS and NOT_CONTAINS and passed to FilterRule with
 * 4; NumericCriterion rejects it.
 */
package app.session;

import kotlin.collections.SetsKt;

/**
 * Text attribute filter supporting CONTAINS and NOT_CONTAINS.
 */
public final class TextAttribute extends FilterRule {

    public static final TextAttribute INSTANCE = new TextAttribute();

    public TextAttribute() {
        super(SetsKt.setOf(new ComparisonOperator[]{
            ComparisonOperator.CONTAINS,
            ComparisonOperator.NOT_CONTAINS
        }), 4);
    }
}
