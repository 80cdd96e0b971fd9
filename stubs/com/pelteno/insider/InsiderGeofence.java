/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. Keeps the ids of the registered geofences in
 * its preferences, so that the next registration (or a removal) deletes them first; new ids join
 * the ones already kept.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class InsiderGeofence {
    private static final String KEY = "geofences_to_be_removed";

    private InsiderGeofence() {
    }

    /** Called once the stored fences are deleted. */
    public interface g {
        void b();
    }

    public static synchronized void storeGeofencesToBeRemoved(Context context, ArrayList<String> ids) {
        List<String> stored = retrieveGeofencesToBeRemoved(context);
        for (String id : ids) {
            if (!stored.contains(id)) {
                stored.add(id);
            }
        }
        prefs(context).edit().putString(KEY, new JSONArray(stored).toString()).apply();
    }

    public static synchronized List<String> retrieveGeofencesToBeRemoved(Context context) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                ids.add(stored.getString(i));
            }
        } catch (JSONException e) {
            U_2.g.D(e);
        }
        return ids;
    }

    private static SharedPreferences prefs(Context context) {
        return x0_2.i(context, e1_2.INSIDER.b());
    }
}
