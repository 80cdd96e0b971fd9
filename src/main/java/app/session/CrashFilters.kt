package app.session

import com.uxcam.screenaction.log.Verbose
import org.json.JSONArray

/**
 * Builds a crash-only evaluator from a filter rule set: only crash
 * criteria are kept, all other rules are ignored.
 */
object CrashFilters {
    private val ruleParser = FilterParser()

    fun createCrashFilter(filters: JSONArray): CriteriaEvaluator {
        val parsed = ruleParser.parseFilters(filters)
        return createCrashFilter(parsed.criteria as List<Criterion>)
    }

    /** The crash-only evaluator of filters already parsed. */
    fun createCrashFilter(criteria: List<Criterion>): CriteriaEvaluator {
        val crashCriteria = ArrayList<Criterion>()
        for (criterion in criteria) {
            // Only criteria whose attribute is CRASH are kept, in their original order.
            if (criterion.attribute == CrashedAttribute.INSTANCE) crashCriteria.add(criterion)
        }
        Verbose.debugD(
            "Crash-only filter engine: ${crashCriteria.size} crash rules " +
                "(${criteria.size - crashCriteria.size} non-crash rules ignored)",
        )
        // With no crash rules the evaluator receives an empty list.
        return CriteriaEvaluator(crashCriteria)
    }
}
