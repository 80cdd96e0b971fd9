/*
 * Copies every map entry into a JSONObject, replacing keys that already exist. Keys are cast to
 * String, and a JSONException stops the copy while keeping the entries already added.
 */
package app.session;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
    public static final void putAll(JSONObject json, Map map) throws JSONException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "map");
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            json.put((String) entry.getKey(), entry.getValue());
        }
    }
}
