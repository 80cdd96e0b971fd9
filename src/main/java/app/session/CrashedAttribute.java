package app.session;

import kotlin.collections.SetsKt;

/**
 * Crash attribute filter ("iscrashed"): whether the session crashed, with EQUALS or NOT_EQUALS.
 */
public final class CrashedAttribute extends FilterRule {
    public static final CrashedAttribute INSTANCE = new CrashedAttribute();

    public CrashedAttribute() {
        super(SetsKt.setOf(new ComparisonOperator[]{ComparisonOperator.EQUALS, ComparisonOperator.NOT_EQUALS}), 3);
    }
}
