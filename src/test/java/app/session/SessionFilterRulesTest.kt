package app.session

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the settings' session filters: how a filter is read, and how a session is judged. */
@RunWith(RobolectricTestRunner::class)
class SessionFilterRulesTest {

    private fun filter(json: String) = FilterParser2.parseFilter(JSONObject(json))

    private fun criterion(json: String) = (filter(json) as Matched).criterion

    private fun session(duration: Int = 10, interactions: Int = 3, crashed: Boolean = false,
                        events: Set<String> = setOf("checkout"), screens: Set<String> = setOf("menu", "cart")) =
        SessionMetrics(duration, interactions, crashed, events, screens)

    @Test
    fun numbersCompareWithTheirOperatorAndBetweenLeavesOutItsBounds() {
        val between = criterion("""{"attribute":"Duration","operator":"gt&lt","value":[5,10]}""")
        assertEquals(listOf(false, true, true, false), listOf(5, 6, 9, 10).map { between.matches(session(duration = it)) })
        val atLeast = criterion("""{"attribute":"noofinteraction","operator":"gteq","value":[3]}""")
        assertEquals(listOf(false, true), listOf(2, 3).map { atLeast.matches(session(interactions = it)) })
        assertTrue(criterion("""{"attribute":"iscrashed","operator":"isnot","value":[true]}""").matches(session()))
    }

    @Test
    fun screenAndEventNamesMatchInAnyCaseAndIsMeansContains() {
        val onScreen = criterion("""{"attribute":"screen","operator":"is","value":[" Cart ","login"]}""")
        assertTrue(onScreen.matches(session()))
        assertFalse(onScreen.matches(session(screens = setOf("menu"))))
        val withoutEvent = criterion("""{"attribute":"EVENT","operator":"isnot","value":["Checkout"]}""")
        assertFalse(withoutEvent.matches(session()))
        assertTrue(withoutEvent.matches(session(events = emptySet())))
    }

    @Test
    fun aFilterThatCannotBeReadIsSkippedWithItsReason() {
        assertEquals(Skipped("Unknown attribute: 'country'"), filter("""{"attribute":"country","operator":"is","value":["SA"]}"""))
        assertEquals(Skipped("Missing 'operator' field"), filter("""{"attribute":"duration","value":[5]}"""))
        assertTrue((filter("""{"attribute":"screen","operator":"gt","value":["menu"]}""") as Skipped).reason
            .startsWith("Operator 'gt' not supported for attribute 'screen'"))
        assertEquals(Skipped("Missing 'value' array"), filter("""{"attribute":"duration","operator":"gt","value":5}"""))
        assertTrue((filter("""{"attribute":"duration","operator":"gt&lt","value":[10,5]}""") as Skipped).reason
            .startsWith("Validation error: BETWEEN operator requires values[0] < values[1]"))
        assertTrue((filter("""{"attribute":"duration","operator":"gt","value":["long"]}""") as Skipped).reason
            .startsWith("JSON parse error"))

        val parsed = FilterParser().parseFilters(JSONArray("""[{"attribute":"duration","operator":"gt","value":[5]}, 7, {"attribute":"x"}]"""))
        assertEquals(1, parsed.criteria.size)
        assertEquals(2, parsed.skippedCount)
    }

    @Test
    fun aSessionIsKeptWhenEveryRulePassesAndACrashIsJudgedByTheCrashRulesAlone() {
        val filters = JSONArray("""[
            {"attribute":"duration","operator":"gt","value":[30]},
            {"attribute":"iscrashed","operator":"is","value":[true]},
            {"attribute":"screen","operator":"is","value":["checkout"]}]""")
        val rules = CriteriaEvaluator(FilterParser().parseFilters(filters).criteria as List<Criterion>)
        // Every failing rule is named by its kind (duration 2, crash 3, screen 5), in order.
        assertEquals(FilterResult(false, listOf(2, 3, 5)), rules.evaluate(session()))
        assertEquals(FilterResult(true, emptyList<Int>()),
            rules.evaluate(session(duration = 31, crashed = true, screens = setOf("checkout"))))

        val crashRules = CrashFilters.createCrashFilter(filters)
        assertTrue(crashRules.evaluate(session(crashed = true)).passed)
        assertFalse(crashRules.evaluate(session(duration = 31, screens = setOf("checkout"))).passed)
        assertTrue(CriteriaEvaluator(emptyList()).evaluate(session()).passed)
    }
}
