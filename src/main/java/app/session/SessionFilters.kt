package app.session

import app.orientation.Keys
import app.util.ActivityHelper
import com.uxcam.screenaction.log.Verbose
import org.json.JSONArray
import java.util.Locale

/**
 * The session filters of the verified settings (data.settings.filters): whether the session being
 * recorded is kept. A session that ends normally must pass every rule; one that crashes only the
 * crash rules (CrashFilters). A session that is not kept is cancelled as a session filter's cancel
 * (EmptyState). Settings without filters keep every session.
 */
object SessionFilters {
    @Volatile
    private var sessionRules = CriteriaEvaluator(emptyList())

    @Volatile
    private var crashRules = CriteriaEvaluator(emptyList())

    /** The filters of a verify answer; null or an empty array keeps every session. */
    @JvmStatic
    fun apply(filters: JSONArray?) {
        val criteria = FilterParser().parseFilters(filters).criteria as List<Criterion>
        sessionRules = CriteriaEvaluator(criteria)
        crashRules = CrashFilters.createCrashFilter(criteria)
    }

    /** Whether the session recorded so far is kept, ending now, crashed or not. */
    @JvmStatic
    fun keeps(crashed: Boolean): Boolean {
        val timeline = ServiceLocator.getInstance().getEventBuffer()
        val events = HashSet<String>()
        for (event in timeline.trackedEvents) (event as com.uxcam.datamodel.TrackedEvent).name?.let { events.add(it.lowercase(Locale.ROOT)) }
        for (i in 0 until timeline.eventsJson.length()) events.add(timeline.eventsJson.getJSONObject(i).optString("name").lowercase(Locale.ROOT))
        val screens = ArrayList(timeline.events).mapNotNullTo(HashSet()) { it.name?.lowercase(Locale.ROOT) }
        val metrics = SessionMetrics(
            ActivityHelper.elapsedSince(Keys.sessionStartTime).toInt(), timeline.countEligibleEvents(), crashed, events, screens
        )
        val result = (if (crashed) crashRules else sessionRules).evaluate(metrics)
        if (!result.passed) {
            Verbose.i("[SESSION_FILTER] $metrics is not kept: rules of kinds ${result.failureReasons} not met", Verbose.LogTag.SESSION)
        }
        return result.passed
    }
}
