/*
 * Fixed-bin counter: n break points yield n+1 count slots, and toJson exports both as a JSON
 * object under the keys bin and data.
 */
package app.session;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Histogram {
    public final int[] binBreakPoints;
    public final int[] binCounts;

    public Histogram(int[] binBreakPoints) {
        if (binBreakPoints.length == 0) {
            throw new IllegalArgumentException("binBreakPoints[] cannot be empty.");
        }
        // The caller's array is kept, not copied, so later changes to it show in the output; break
        // points [10, 20] give 3 counts.
        this.binBreakPoints = binBreakPoints;
        this.binCounts = new int[binBreakPoints.length + 1];
        Arrays.fill(this.binCounts, 0);
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        JSONArray bins = new JSONArray();
        for (int point : binBreakPoints) {
            bins.put(point);
        }

        JSONArray data = new JSONArray();
        for (int i = 0; i < binCounts.length; i++) {
            data.put(binCounts[i]);
        }

        try {
            json.put("bin", bins);
            json.put("data", data);
        } catch (JSONException e) {
            // A put failure is only printed, and the object is returned with whatever keys were
            // added before it.
            e.printStackTrace();
        }

        return json;
    }
}
