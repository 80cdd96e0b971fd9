package app.session

import com.uxcam.screenaction.log.Verbose
import org.json.JSONArray

/**
 * Parses session recording filter configurations.
 */
class FilterParser {

    private val parser = FilterParser2()

    /**
     * Parses a JSON array of filter configurations into filter criteria.
     *
     * @param filtersArray JSON array containing filter objects
     * @return The successfully parsed filter criteria and the number of skipped entries
     */
    fun parseFilters(filtersArray: JSONArray?): ParsedConfig {
        // Null and empty input both yield no filters and zero skips.
        if (filtersArray == null || filtersArray.length() == 0) {
            return ParsedConfig(emptyList<Criterion>(), 0)
        }

        var skipCount = 0
        val filters = mutableListOf<Criterion>()

        for (i in 0 until filtersArray.length()) {
            val filterObj = filtersArray.optJSONObject(i)

            // optJSONObject returns null for strings, numbers and JSON null, so such entries are
            // counted as skipped, not thrown.
            if (filterObj == null) {
                skipCount++
                Verbose.debugD("Skipped filter at index $i: not a JSON object")
                continue
            }

            when (val result = FilterParser2.parseFilter(filterObj)) {
                is Matched -> {
                    // Matched filters keep their array order.
                    filters.add(result.criterion)
                    Verbose.debugD("Parsed filter: ${result.criterion} (total: ${filters.size})")
                }
                is Skipped -> {
                    skipCount++
                    Verbose.debugD("Skipped filter at index $i: ${result.reason}")
                }
            }
        }

        // For example, [obj, 7, obj] where the parser skips the second obj logs 1 filter, 2
        // skipped, total 3.
        Verbose.debugI("Parsed ${filters.size} filters, skipped $skipCount (total: ${filtersArray.length()})")
        return ParsedConfig(filters, skipCount)
    }

}
