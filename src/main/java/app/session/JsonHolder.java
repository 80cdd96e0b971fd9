/*
 * Mutable holder for a single JSON object, which is null until assigned.
 */
package app.session;

import org.json.JSONObject;

public final class JsonHolder {
    public JSONObject json;
}
