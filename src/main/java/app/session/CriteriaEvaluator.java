package app.session;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * Evaluates session metrics against a list of criteria.
 *
 * Criteria are combined using AND logic - all must pass for a match.
 *
 * The evaluator reuses its list of failure reasons between calls.
 */
public final class CriteriaEvaluator {

    // Reused between evaluations
    public final ArrayList<Integer> reasons;
    public final List<Criterion> criteria;

    /**
     * Creates an evaluator with the given criteria.
     *
     * @param criteria The criteria to evaluate against
     */
    public CriteriaEvaluator(List<? extends Criterion> criteria) {
        Intrinsics.checkNotNullParameter(criteria, "criteria");

        // The caller's list is stored as is, so later changes to it alter what evaluate checks.
        this.criteria = (List<Criterion>) criteria;
        this.reasons = new ArrayList<Integer>();
    }

    /**
     * Evaluates all criteria against the given context.
     *
     * @param context The session metrics to evaluate
     * @return FilterResult indicating pass/fail and any failure reasons
     */
    public FilterResult evaluate(SessionMetrics context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // No criteria: always passes
        if (criteria.isEmpty()) {
            return new FilterResult(true, CollectionsKt.emptyList());
        }

        reasons.clear();

        // There is no short-circuit: every criterion runs, so reasons lists each failing kind in
        // criteria order, repeats included.
        for (Criterion criterion : criteria) {
            if (!criterion.matches(context)) {
                reasons.add(criterion.getKind());
            }
        }

        // All matched
        if (reasons.isEmpty()) {
            return new FilterResult(true, CollectionsKt.emptyList());
        }

        // No match. Copy current reasons
        List<Integer> frozenReasons = CollectionsKt.toList(reasons);
        Intrinsics.checkNotNullParameter(frozenReasons, "reasons");

        return new FilterResult(false, frozenReasons);
    }
}
