/*
 * Filter criterion that tests whether a session's events or screens contain any of a set of
 * expected strings. The constructor accepts only two attribute types, two operators and a
 * non-empty value set, and throws IllegalArgumentException for anything else. matches picks the
 * string pool from the attribute, looks for any overlap, and then applies the operator.
 */
package app.session;

import java.util.Iterator;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

public final class CollectionCriterion implements Criterion {
    public final FilterRule attribute;
    public final ComparisonOperator operator;
    public final Set expectedValues;

    public CollectionCriterion(
            FilterRule attribute, ComparisonOperator operator, Set expectedValues) {
        Intrinsics.checkNotNullParameter(attribute, "attribute");
        Intrinsics.checkNotNullParameter(operator, "operator");
        Intrinsics.checkNotNullParameter(expectedValues, "expectedValues");
        this.attribute = attribute;
        this.operator = operator;
        this.expectedValues = expectedValues;

        // Only TextAttribute and ContainsFilter attributes pass; any other FilterRule fails here,
        // at construction rather than at match time.
        if (!(attribute instanceof TextAttribute) && !(attribute instanceof ContainsFilter)) {
            String str =
                    "CollectionCriterion only supports Event and Screen attributes, got: "
                            + attribute;
            throw new IllegalArgumentException(str.toString());
        }
        if (!SetsKt.setOf(
                        new ComparisonOperator[] {
                            ComparisonOperator.CONTAINS, ComparisonOperator.NOT_CONTAINS
                        })
                .contains(operator)) {
            String str =
                    "CollectionCriterion only supports CONTAINS and NOT_CONTAINS operators, got: "
                            + operator;
            throw new IllegalArgumentException(str.toString());
        }
        // An empty value set is rejected, so matches always has at least one value to look up.
        if (expectedValues.isEmpty()) {
            String str =
                    "Expected values cannot be empty for " + operator + " operator";
            throw new IllegalArgumentException(str.toString());
        }
    }

    @Override
    public final boolean matches(SessionMetrics context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Set metricPool;
        FilterRule rule = this.attribute;
        // TextAttribute reads context.events and ContainsFilter reads context.screens; any other
        // attribute falls through to false.
        if (Intrinsics.areEqual(rule, TextAttribute.INSTANCE)) {
            metricPool = context.events;
        } else if (Intrinsics.areEqual(rule, ContainsFilter.INSTANCE)) {
            metricPool = context.screens;
        } else {
            return false;
        }

        Set slots = this.expectedValues;
        boolean matched = false;
        // The search stops at the first expected value found in the pool, so matched means at
        // least one overlap.
        if (slots == null || !slots.isEmpty()) {
            Iterator iterator = slots.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                if (metricPool.contains((String) iterator.next())) {
                    matched = true;
                    break;
                }
            } while (true);
        }

        // Ordinal 7 returns matched and ordinal 8 returns its negation, while any other ordinal
        // yields false. For example, events {a, b} with expected {b, c} give matched true: ordinal
        // 7 returns true and ordinal 8 returns false.
        int op = this.operator.ordinal();
        if (op != 7) {
            return op == 8 && !matched;
        }
        return matched;
    }

    @Override
    public final FilterRule getAttribute() {
        return this.attribute;
    }

    @Override
    public final int getKind() {
        // The precedence comes straight from the attribute, so criteria on the same attribute
        // report the same kind.
        return this.attribute.precedence;
    }
}
