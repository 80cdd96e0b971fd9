/*
 * Parses a JSON record of one network call and adds it to a static NetworkStats shared by every
 * caller. Each call counts the request, stores its URL, adds its duration to the total, and bins
 * the duration and the response size into histograms. Minimum and maximum duration are updated
 * only for calls that are not failures. A failure means status -1 together with an empty protocol.
 */
package app.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for parsing network stat strings and accumulating network call metrics.
 */
public final class NetworkStatsParser {
    public static final NetworkStats stats = new NetworkStats();

    public static void parseNetworkStats(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        int httpStatusCode = json.getInt("httpStatusCode");
        String protocol = json.getString("protocol");

        NetworkStats s = stats;
        // The count is raised before requestUrl and the later fields are read. A record that lacks
        // one of them throws JSONException with earlier counters already changed.
        s.requestCount++;

        String requestUrl = json.getString("requestUrl");
        s.requestUrls.add(requestUrl);

        if (httpStatusCode == -1 && protocol.isEmpty()) {
            s.failedCount++;
            long duration = json.getLong("callDurationMs");
            s.totalDurationMs += duration;

            int index = 0;
            Histogram hist = s.durationHistogram;
            // The bin index is the number of breakpoints at or below the duration. With
            // breakpoints [100, 500], 300 goes to bin 1 and 700 to bin 2, so binCounts needs one
            // slot more than binBreakPoints.
            while (index < hist.binBreakPoints.length && duration >= hist.binBreakPoints[index]) {
                index++;
            }
            hist.binCounts[index]++;
        } else {
            long duration = json.getLong("callDurationMs");
            s.totalDurationMs += duration;

            if (duration > s.maxDurationMs) {
                s.maxDurationMs = duration;
            }
            if (duration < s.minDurationMs) {
                s.minDurationMs = duration;
            }

            int index = 0;
            Histogram hist = s.durationHistogram;
            while (index < hist.binBreakPoints.length && duration >= hist.binBreakPoints[index]) {
                index++;
            }
            hist.binCounts[index]++;
        }

        long responseSize = json.getLong("responseSizeBytes");
        int index = 0;
        Histogram hist = s.responseSizeHistogram;
        // Response sizes are binned the same way as durations, for failed and successful calls
        // alike.
        while (index < hist.binBreakPoints.length && responseSize >= hist.binBreakPoints[index]) {
            index++;
        }
        hist.binCounts[index]++;

        try {
            s.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
